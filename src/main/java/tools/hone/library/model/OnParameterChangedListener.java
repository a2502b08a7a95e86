/*
 * Callback given a document parameter together with its new value.
 */
package tools.hone.library.model;

public interface OnParameterChangedListener {

    void onParameterChanged(DocumentParameter parameter, Object value);

}
