/*
 * Keeps one shared DocumentParameter for each object name, parameter name and type, creating it
 * and its DocumentObject on first request. Lookups use an id of the form object:name~type, e.g.
 * "button:color~color". Objects are kept by name and hold their parameters by yaml key. No method
 * here removes an entry, so both counts only grow.
 */
package tools.hone.library.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParameterRegistry {

    protected Map<String, DocumentParameter> parameters = new HashMap<>();
    Map<String, DocumentObject> objects = new HashMap<>();

    public DocumentParameter getParameter(String objectName, String parameterName, ParameterType type) {
        String id = makeId(objectName, parameterName, type);
        if (!parameters.containsKey(id)) {
            DocumentObject object = getObject(objectName);
            DocumentParameter parameter = new DocumentParameter(objectName, parameterName, type);
            object.add(parameter);
            parameters.put(id, parameter);
        }
        // Repeated calls with the same triple return the same instance, so observers added to it
        // see every later update.
        return parameters.get(id);
    }

    public DocumentParameter getParameter(String objectName, String paramKey) {
        // The key must hold "~" and a type name, or parts[1] throws
        // ArrayIndexOutOfBoundsException; unlike DocumentLoader.loadTheme, parts after a second
        // "~" are ignored.
        String[] parts = paramKey.split("~");
        return getParameter(objectName, parts[0], ParameterType.valueOf(parts[1].toUpperCase(Locale.ROOT)));
    }

    public Collection<DocumentObject> getAllObjects() {
        return objects.values();
    }

    public Collection<DocumentParameter> getObjectParameters(String objectName) {
        return getObject(objectName).getParameters();
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public int getObjectCount() {
        return objects.size();
    }


    /**
     * Creates an empty object on first use, so getObjectParameters on an unknown name registers
     * that object and returns an empty collection.
     */
    private DocumentObject getObject(String objectName) {
        if (!objects.containsKey(objectName)) {
            objects.put(objectName, new DocumentObject(objectName));
        }
        return objects.get(objectName);
    }

    private String makeId(String objectName, String parameterName, ParameterType type) {
        StringBuilder id = new StringBuilder();
        id.append(objectName);
        id.append(":");
        id.append(parameterName);
        id.append("~");
        id.append(type.name().toLowerCase());
        return id.toString();
    }

}
