/*
 * Reports parameter changes back to the remote tool. As an OnParameterChangedListener, it wraps
 * each change in a BaseTalkbackData record and serializes it with Jackson into a one-element JSON
 * array. The array is sent as an HTTP PUT to the talkback URI on an AsyncTask, so callers do not
 * wait on the network. Each outcome is written to the Android log and, if a console StringBuilder
 * is set, appended to it. setUri must be called first; until then every send is dropped with an
 * error message.
 */
package tools.hone.library.network;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;

import tools.hone.library.model.DocumentParameter;
import tools.hone.library.model.OnParameterChangedListener;

public class HoneTalkbackApi implements OnParameterChangedListener {
    public static final String TAG = "HoneCallbackApi";
    /**
     * These headers are added to every PUT; the constructor adds Content-Type application/json
     * here.
     */
    ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    String uri;
    String uuid;
    String projectId;

    private StringBuilder consoleLog;


    public HoneTalkbackApi(String uuid, String projectId) {
        headers.add(new BasicNameValuePair("Content-Type", "application/json"));
        this.uuid = uuid;
        this.projectId = projectId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setConsoleLog(StringBuilder consoleLog) {
        this.consoleLog = consoleLog;
    }

    /**
     * Sends a record with no parameter, so it carries only time, the device and project ids, and
     * the error text param == null!.
     */
    public void talkBack() {
        talkBack(null, null);
    }

    /**
     * Always wraps one record in a list, so the receiver gets a JSON array, and passes an empty
     * theme. If serialization fails, the error is logged and nothing is sent.
     */
    public void talkBack(DocumentParameter parameter, Object value) {
        try {
            List<BaseTalkbackData> data = new ArrayList<BaseTalkbackData>();
            data.add(new BaseTalkbackData(parameter, value, ""));
            talkBack(new ObjectMapper().writeValueAsString(data));
        } catch (JsonProcessingException e) {
            log("error serializing talkback data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The uri field is checked here and read again by the background task when it builds the
     * request.
     */
    public void talkBack(String jsonString) {
        if (uri == null) {
            log("error: talkback uri not set");
            return;
        }

        new TalkbackTask().execute(jsonString);
    }

    /**
     * Messages are appended to the console log with no separator or newline between them.
     */
    private void log(String msg) {
        Log.i(TAG, msg);
        if (consoleLog != null) consoleLog.append(msg);
    }

    @Override
    public void onParameterChanged(DocumentParameter parameter, Object newValue) {
        talkBack(parameter, newValue);
    }

    /**
     * Performs one PUT per execute call on a background thread. It returns a status text that
     * onPostExecute logs.
     */
    private class TalkbackTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Exactly one JSON string is expected; any other argument count throws here.
            if (params.length != 1) throw new IllegalArgumentException("needs 1 string argument: the json to send to other side");

            Log.d(TAG, "talkback data: " + params[0]);
            HttpPut request = new HttpPut(uri);

            for (NameValuePair h : headers) {
                request.addHeader(h.getName(), h.getValue());
            }

            try {
                request.setEntity(new StringEntity(params[0], "UTF-8"));
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
                return "talkBack error " + e.getMessage();
            }

            // A new client is created for each request, and its connection manager is shut down in
            // finally whether the request succeeds or fails. Only the status code is reported; the
            // response body is not read.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = client.execute(request);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                return "talkBack returned " + responseCode;
            } catch (Exception e) {
                e.printStackTrace();
                return "talkBack error " + e.getMessage();
            } finally {
                client.getConnectionManager().shutdown();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            log(s);
        }
    }

	/**
	 * Inner, non-static class, so its default constructor can copy the enclosing instance's uuid
	 * and projectId. Jackson serializes it through the getters, whose names produce underscore
	 * keys such as device_guid and project_id. The time field is epoch milliseconds taken when the
	 * record is created.
	 */
	public class BaseTalkbackData {
		long time = DateTime.now().getMillis();
		String device_guid;
		String error;
		String object;
		String parameter;
		String parameter_type;
		String project_id;
		String theme;
		Object value;
		
		public BaseTalkbackData() {
			this.device_guid = uuid;
			this.project_id = projectId;			
		}
		
		/**
		 * On a null param or value, it sets error and stops, so the record holds only time, the
		 * ids and the error text. Otherwise it copies the object and parameter names and the type
		 * name in lower case, so FONT becomes font; Locale.ROOT keeps that independent of the
		 * device locale. The value is stored as converted by the type's toJsonableObject.
		 */
		public BaseTalkbackData(DocumentParameter param, Object value, String theme) {
            this();
			if (param == null) {
				error = "param == null!";
				return;
			}
			
			if (value == null) {
				error = "value == null!";
				return;
			}			

			object = param.objectName;
			parameter = param.name;
			parameter_type = param.type.name().toLowerCase(Locale.ROOT);
			this.value = param.type.toJsonableObject(value);
			this.theme = theme;
		}

		public String getDevice_guid() {
			return device_guid;
		}

		public void setDevice_guid(String device_guid) {
			this.device_guid = device_guid;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getObject() {
			return object;
		}

		public void setObject(String object) {
			this.object = object;
		}

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter_type() {
			return parameter_type;
		}

		public void setParameter_type(String parameter_type) {
			this.parameter_type = parameter_type;
		}

		public String getProject_id() {
			return project_id;
		}

		public void setProject_id(String project_id) {
			this.project_id = project_id;
		}

		public String getTheme() {
			return theme;
		}

		public void setTheme(String theme) {
			this.theme = theme;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
		
		
	}
}
