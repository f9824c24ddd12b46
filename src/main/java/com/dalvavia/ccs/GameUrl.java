/*
 * Builds a request URL on a base server address, signs it with an MD5 token and performs the HTTP
 * call. Callers add query arguments with addArgument and form fields with addPostArgument. They
 * then call sendData, which POSTs when form fields exist and otherwise GETs, returning the first
 * response line, or receiveData, which GETs and returns every line. getUrl signs base_url plus the
 * accumulated query on each call, so all arguments must be added before sending.
 */
package com.dalvavia.ccs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class GameUrl {
	/**
	 * The ccs.server system property overrides this; otherwise the default address is used.
	 */
	private String base_url = System.getProperty("ccs.server", "https://game.example/v201/");
	private String url = "";
	
	/**
	 * Tracks whether url already has a query string, choosing "?" or "&" for the next argument and
	 * for the s token.
	 */
	private boolean arguments = false;
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public GameUrl(String _url) {
		url = _url;
	}

	/**
	 * Values are appended raw; getUrl later replaces spaces with %20, and nothing else is escaped.
	 */
	public void addArgument(String name, String value) {
		if(arguments == false) {
			url += "?" + name + "=" + value;
			arguments = true;
		} else {
			url += "&" + name + "=" + value;
		}
	}

	public void addArgument(String name, int value) {
		addArgument(name, Integer.toString(value));
	}

	public void addArgument(String name, boolean value) {
		addArgument(name, value ? "1" : "0");
	}

	public void addArgument(String name, double value) {
		addArgument(name, Double.toString(value));
	}
	
	public void addArgument(String name, long value) {
		addArgument(name, Long.toString(value));
	}

	public void addArgument(String name, Coordinate value) {
		addArgument(name, value.getX() + ";;" + value.getY()); //multiple who.x + who.y
	}
	
	public void addArgument(String name, ArrayList<Coordinate> value) {
		String value2 = ""; 
		for( Coordinate who : value) {
			value2 += who.getX() + ";;" + who.getY() + ";;"; //multiple who.x + who.y
		}
		
		// Drops the trailing ";;", so points x1,y1 and x2,y2 give x1;;y1;;x2;;y2. An empty list
		// makes substring(0,-2) throw StringIndexOutOfBoundsException.
		value2 = value2.substring(0,value2.length()-2);
		
		addArgument(name, value2); //multiple who.x + who.y
	}

	public void addPostArgument(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public URL getUrl() throws MalformedURLException {
		String s = "";

		// Signing happens before spaces become %20, so the token is computed over the unescaped
		// text.
		s = secureUrl(base_url + url);
		
 		URL finalUrl;
		finalUrl = new URL(s.replace(" ","%20"));

		return finalUrl;
	}
	
	public String sendData() throws IOException {
		HttpURLConnection connection = (HttpURLConnection)getUrl().openConnection();
        
		if(params.size() > 0) // si se ahn agragado parametros ejecutar como POST sino como GET
		{
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);	
				
				// The body is the URL-encoded name=value pairs joined by "&", written as UTF-8
				// before connect.
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(params));
				writer.flush();
				writer.close();
				os.close();
		}
		
		connection.connect();
        try {
            // Grab response data as a String
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf8"));
            // Only the first line is returned, or null when the body is empty.
            String line = reader.readLine();
            return line;
        } finally {
            // Clean up
            connection.disconnect();
        }
	}

	/**
	 * Always a GET that carries only the query string; fields added with addPostArgument are not
	 * sent. It returns every response line in order, or an empty list for an empty body.
	 */
	public ArrayList<String> receiveData() throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		HttpURLConnection connection = (HttpURLConnection)getUrl().openConnection();
        connection.connect();
        try {
            // Grab response data as a String
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf8"));
            String line = reader.readLine();
            while (line != null) {
                list.add(line);
                line = reader.readLine();
            }
        } finally {
            // Clean up
            connection.disconnect();
        }

        return list;
	}

	/**
	 * Appends s=<32 hex digits>, the MD5 of the full URL followed by a fixed suffix string.
	 * BigInteger drops leading zero digits, so the loop pads back to 32; for example, a digest
	 * starting 0x0a yields a token starting "0a". If MD5 is unavailable, the URL is returned
	 * unsigned.
	 */
	public String secureUrl(String url)
	{
		try {

			String _s = url + "URL_SIGNING_SALT_PLACEHOLDER";

			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            
            messageDigest.reset();
            messageDigest.update(_s.getBytes());
            final byte[] resultByte = messageDigest.digest();
            final BigInteger bigInt = new BigInteger(1,resultByte);
            String _secureToken = bigInt.toString(16);
            while(_secureToken.length() < 32 ){
            	_secureToken = "0" + _secureToken;
        }
			url = url + (arguments ? "&s=" : "?s=") + _secureToken;
		} catch(NoSuchAlgorithmException e) {}

		return url;
	}
	
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
}
