/*
 * Downloads the whole answer of one URL into memory, decodes it as UTF-8 and parses it as one JSON
 * object. The connection is disconnected afterwards even when reading or parsing throws, and every
 * error goes to the caller.
 */
package com.selnodor.basketballdude2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		try
		{
			// An error status such as 404 makes this call throw an IOException instead of
			// returning the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) != -1; )
			{
				body.write(buffer, 0, count);
			}
			return new JSONObject(body.toString("UTF-8"));
		}
		finally
		{
			connection.disconnect();
		}
	}
}
