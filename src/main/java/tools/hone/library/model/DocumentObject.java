/*
 * Groups the parameters of one named object, keyed by yaml key (name~type). Adding a parameter
 * with the same name and type replaces the earlier one, and getParameters returns the map's live
 * value view.
 */
package tools.hone.library.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DocumentObject {

    String name;
    Map<String, DocumentParameter> parameters = new HashMap<>();

    public DocumentObject(String name) {
        this.name = name;
    }

    public void add(DocumentParameter parameter) {
        parameters.put(parameter.getYamlKey(), parameter);
    }

    public String getName() {
        return name;
    }

    public Collection<DocumentParameter> getParameters() {
        return parameters.values();
    }

}
