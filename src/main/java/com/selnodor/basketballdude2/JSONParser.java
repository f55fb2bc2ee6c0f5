package com.selnodor.basketballdude2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the body of the answer as a JSON object. Errors go to the caller.
 */
public class JSONParser
{
	public JSONObject getJSONFromUrl(String url) throws IOException, JSONException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		finally
		{
			connection.disconnect();
		}
	}
}
