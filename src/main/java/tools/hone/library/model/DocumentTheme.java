/*
 * Maps document parameters to their values, with no behaviour beyond HashMap.
 */
package tools.hone.library.model;

import java.util.HashMap;

public class DocumentTheme extends HashMap<DocumentParameter, Object> {

}
