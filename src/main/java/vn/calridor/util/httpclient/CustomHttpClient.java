package vn.calridor.util.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A synchronous HTTP request with parameters: a query string for GET, a form for POST.
 */
public class CustomHttpClient {
	public enum RequestMethod {
		GET, POST
	}

	private String mUrl;
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public CustomHttpClient(String url) {
		mUrl = url;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * @return the url with the parameters as its query string (the GET form)
	 */
	public String getUrl() throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(mUrl);
		for (NameValuePair p : params) {
			url.append(url.indexOf("?") < 0 ? "?" : "&").append(p.getName()).append("=")
					.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return url.toString();
	}

	public void clearParam() {
		params.clear();
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Sends the request and returns the body of the response
	 */
	public String request(RequestMethod method) throws Exception {
		HttpUriRequest request;
		if (method == RequestMethod.GET) {
			request = new HttpGet(getUrl());
		} else {
			// POST sends the parameters as a UTF-8 form body and leaves the URL unchanged.
			HttpPost post = new HttpPost(mUrl);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		// A fresh client is made per call and shut down in finally, even when execute throws. The
		// call blocks, so keep it off the UI thread.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The body is returned whatever the status code; null only when the response has no
			// entity.
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
