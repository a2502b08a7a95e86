/*
 * Runs an embedded HTTP server that lets a remote tool inspect and edit the running app. It
 * answers session start and device info, lists fonts, returns a PNG screenshot, serializes the
 * object parameter tree and applies incoming parameter edits. serve wraps handleRequests, which
 * chooses a handler from the URI and HTTP method. Each handler reads or pushes data through the
 * HoneProtocolDelegate and replies with JSON through respond or respondJson. Errors become status
 * codes: a RequestException carries its own response, an IOException gives 400 and any other
 * Exception gives 500.
 */
package tools.hone.library.network;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.hone.library.model.DocumentObject;
import tools.hone.library.model.DocumentParameter;
import tools.hone.library.model.Font;
import tools.hone.library.model.FontValue;
import tools.hone.library.model.ParameterType;
import tools.hone.library.model.ValueStore;
import tools.hone.library.util.Utils;

class HoneDeviceApiServer extends NanoHTTPD {
    private static final String TAG = HoneDeviceApiServer.class.getSimpleName();
    private static final String MIME_JSON = "application/json";
    private static final String MIME_PNG = "image/png";
    private static final String ENDPOINT_DEVICE_SESSION_START = "/v1/device_session_start";
    private static final String ENDPOINT_DEVICE_INFO = "/v1/device_info";
    private static final String ENDPOINT_OBJECTS = "/v1/objects";
    private static final String OBJECTS_PATH = "parameters";
    private static final String ENDPOINT_PNG_REPRESENTATION = "/v1/png_representation";
    private static final String ENDPOINT_FONTS = "/v1/fonts";


    /**
     * A single mapper is shared by all handlers, both for building JSON trees and for serializing
     * delegate results.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    HoneProtocolDelegate delegate;

    public HoneDeviceApiServer(int port, HoneProtocolDelegate delegate) throws IOException {
        super(port);
        this.delegate = delegate;
    }

    /**
     * NanoHTTPD calls this once per request. Converting every Exception here means a failing
     * handler still sends the client a plain text reply instead of escaping to the server thread.
     */
    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        try {
            return handleRequests(session);
        } catch (RequestException re) {
            Log.d(TAG, "invalid request: " + session.getUri());
            return re.getResponse();
        } catch (IOException e) {
            Log.d(TAG, "error: " + e.getMessage());
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "error: " + e.getMessage());
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
    }

    /**
     * Routing uses exact URIs, with one exception. Session start and device info match for any
     * method and reject a wrong one through checkMethod, which gives 400. Fonts, screenshot and
     * the object tree match only for GET, so other methods on those paths fall through to 404. The
     * PUT branch matches a prefix so the object name and theme can follow in the path.
     */
    private Response handleRequests(IHTTPSession session) throws RequestException, IOException {
        final String uri = session.getUri();
        Method method = session.getMethod();

        Log.d(TAG, "api called: " + uri);

        if (uri == null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "null uri");
        }

        if (ENDPOINT_DEVICE_SESSION_START.equals(uri)) {
            return sessionStart(session);
        }

        if (ENDPOINT_DEVICE_INFO.equals(uri)) {
            return info(session);
        }

        if (ENDPOINT_FONTS.equals(uri) && method == Method.GET) {
            return fonts();
        }

        if (ENDPOINT_PNG_REPRESENTATION.equals(uri) && method == Method.GET) {
            return screenShot();
        }

        if (ENDPOINT_OBJECTS.equals(uri) && method == Method.GET) {
            return getObjectTree();
        }

        if (uri.startsWith(ENDPOINT_OBJECTS) && method == Method.PUT) {
            return handlePutObject(session);
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
    }

    /**
     * Builds an array with one single-key object per document object, mapping the object name to
     * an array of single-key parameter objects. For example, an object title with an INT size of
     * 14 and a true BOOL visible gives [{"title":[{"size":14},{"visible":1}]}].
     */
    private Response getObjectTree() throws JsonProcessingException {
        Collection<DocumentObject> tree = delegate.getObjectTree();
        ValueStore valueStore = delegate.getValueStore();
        ArrayNode treeNode = objectMapper.createArrayNode();
        for (DocumentObject object : tree) {
            ObjectNode objectNode = treeNode.addObject();
            ArrayNode paramsNode = objectNode.putArray(object.getName());
            for (DocumentParameter documentParameter : object.getParameters()) {
                ObjectNode param = paramsNode.addObject();
                String key = documentParameter.getYamlKey();
                Object value = valueStore.getValue(documentParameter);
                // Each branch casts the stored value to the Java type that its ParameterType
                // implies. A value of another type throws ClassCastException, which serve turns
                // into 500. A parameter of a type not listed here still adds an empty object to
                // the array.
                if (documentParameter.type == ParameterType.FONT) {
                    FontValue f = (FontValue)value;
                    ObjectNode font = param.putObject(key);
                    font.put("typeface", f.getTypeface());
                    font.put("size", f.getSize());
                } else if (documentParameter.type == ParameterType.COLOR) {
                    ArrayNode color = param.putArray(key);
                    // COLOR values go through the type's own JSON conversion, which this code
                    // casts to a list of floats and writes as a number array.
                    List<Float> colorList = (List<Float>)ParameterType.COLOR.toJsonableObject(value);
                    for (float c : colorList) {
                        color.add(c);
                    }
                } else if (documentParameter.type == ParameterType.INT) {
                    param.put(key, (Integer) value);
                } else if (documentParameter.type == ParameterType.STRING) {
                    param.put(key, (String)value);
                } else if (documentParameter.type == ParameterType.FLOAT) {
                    param.put(key, (Float) value);
                } else if (documentParameter.type == ParameterType.BOOL) {
                    // Booleans are sent as 1 or 0, not as true or false.
                    param.put(key, ((Boolean)value).booleanValue()? 1 : 0);
                }
            }
        }

        return respondJson(Response.Status.OK, treeNode.toString());
    }

    /**
     * The delegate's screenshot, or a substitute error image when it returns null, is compressed
     * into an in-memory PNG. The bytes are then streamed with chunked transfer, so the client
     * receives an image either way.
     */
    private Response screenShot() throws IOException {
        Bitmap bitmap = delegate.getScreenShot();
        if (bitmap == null) {
            bitmap = makeErrorPng();
            Log.d(TAG, "!! failed to take screenshot");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.close();

        InputStream is = new ByteArrayInputStream(bos.toByteArray());
        Log.d(TAG, "--> 200 returning png");
        return newChunkedResponse(Response.Status.OK, MIME_PNG, is);
    }

    /**
     * A 300 by 200 red image with white text, used only when no screenshot is available.
     */
    private Bitmap makeErrorPng() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.RED);
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(12);
        c.drawText("error taking screenshot", 10, 40, p);
        return bitmap;
    }

    /**
     * Each font becomes a single-key object mapping its family name to its variation names, for
     * example [{"Sans":["Regular","Bold"]}]. A null list gets an empty array.
     */
    private Response fonts() throws RequestException, IOException {
        List<Font> fonts = delegate.getFonts();
        if (fonts == null) {
            return respondJson(Response.Status.OK, "[]");
        }

        ArrayNode root = objectMapper.createArrayNode();
        for (Font f : fonts) {
            ObjectNode fontObject = root.addObject();
            ArrayNode variations = fontObject.putArray(f.getFamilyName());
            for (String variant : f.getVariations()) {
                variations.add(variant);
            }
        }
        return respondJson(Response.Status.OK, objectMapper.writeValueAsString(root));
    }

    /**
     * For /v1/objects/button/parameters/dark the segments are v1, objects, button, parameters and
     * dark. Index 2 is the object name and index 3 must be parameters. Index 4 is taken as the
     * theme only when there are exactly five segments; otherwise the theme stays null.
     */
    private Response handlePutObject(IHTTPSession session) throws IOException {
        Uri uri = Uri.parse(session.getUri());
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() >= 4 && pathSegments.get(3).equals(OBJECTS_PATH)) {
            String objectName = pathSegments.get(2);
            String 	themeName = null;
            if (pathSegments.size() == 5) {
                themeName = pathSegments.get(4);
            }

            Map<String, String> files = new HashMap<String, String>();
            try {
                // Errors from parsing the body are answered right here and never reach serve. On
                // success, the path of the temporary file holding the raw body is read from the
                // content key.
                session.parseBody(files);
            } catch (IOException ioe) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (NanoHTTPD.ResponseException re) {
                return newFixedLengthResponse(re.getStatus(), NanoHTTPD.MIME_PLAINTEXT, re.getMessage());
            }

            String postBody = Utils.readInputStream(new FileInputStream(files.get("content")));

            // The whole parsed JSON tree is passed to the delegate as is. The reply is 200 with an
            // empty body labelled as JSON.
            JsonNode node = objectMapper.readTree(postBody);
            delegate.putObjectParams(objectName, node, themeName);
            return respondJson(Response.Status.OK, "");
        }
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "malformed uri, expected format: PUT " + ENDPOINT_OBJECTS + "/<object>/" + OBJECTS_PATH + "(/<theme>)");
    }

    /**
     * Requires PUT. The body must be JSON with a device_talkback_url field, and its text is given
     * to the delegate before replying with the same device info JSON that info returns. If the
     * field is absent, get returns null and the resulting exception becomes a 500 in serve.
     */
    private Response sessionStart(IHTTPSession session) throws RequestException, IOException {
        checkMethod(session, Method.PUT);

        Map<String, String> files = new HashMap<String, String>();
        try {
            session.parseBody(files);
        } catch (IOException ioe) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
        } catch (NanoHTTPD.ResponseException re) {
            return newFixedLengthResponse(re.getStatus(), NanoHTTPD.MIME_PLAINTEXT, re.getMessage());
        }

        // get the PUT body, which NanoHTTPD keeps in a temp file
        String postBody = Utils.readInputStream(new FileInputStream(files.get("content")));


        JsonNode node = objectMapper.readTree(postBody);
        String talkbackUrl = node.get("device_talkback_url").asText();
        Log.d(TAG, "received talkback url: " + talkbackUrl);

        delegate.setTalkbackUrl(talkbackUrl);

        return respond(Response.Status.OK, delegate.getDeviceInfo());
    }



    private Response info(IHTTPSession session) throws RequestException, IOException {
        checkMethod(session, Method.GET);
        return respond(Response.Status.OK, delegate.getDeviceInfo());
    }



    /**
     * Serializes any delegate object with the shared mapper. A JsonProcessingException is an
     * IOException, so serve answers it with 400.
     */
    private Response respond(Response.Status status, Object data) throws JsonProcessingException {
        String dataJson = this.objectMapper.writeValueAsString(data);
        return respondJson(status, dataJson);
    }

    @NonNull
    private Response respondJson(Response.Status status, String dataJson) {
        Log.d(TAG, "--> responding " + status.getRequestStatus() + " " + dataJson);
        return newFixedLengthResponse(status, MIME_JSON, dataJson);
    }

    /**
     * Throws rather than returning a response, so the calling handler stops at once and serve
     * sends the carried 400 reply.
     */
    private void checkMethod(IHTTPSession session, Method neededMethod) throws RequestException {
        Method method = session.getMethod();
        if (method != neededMethod) {
            throw new RequestException(newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "method must be " + neededMethod.name()));
        }
    }





}
