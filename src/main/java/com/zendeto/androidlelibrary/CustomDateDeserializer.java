/*
 * Parses Gson string values in the pattern yyyyMMddHHmmssSSS into Joda DateTime objects. When a
 * value does not parse, it returns null instead of throwing.
 */
package com.zendeto.androidlelibrary;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CustomDateDeserializer implements
JsonDeserializer<DateTime>
{
	private DateTimeFormatter formatter;
	
	
	public CustomDateDeserializer()
	{
		this(false);
		
	}
	/**
	 * True pins the formatter to UTC, so the seventeen digits are read as UTC time. False reads
	 * them in the JVM's default time zone.
	 */
	public CustomDateDeserializer(Boolean uselocalizer)
	{
		
		if(uselocalizer )
		formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS").withLocale(Locale.US).withZoneUTC();
		else
			formatter = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS").withLocale(Locale.US);
	}
public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
{
	DateTime extractstarttime ;
	try{
		
	extractstarttime = formatter.parseDateTime(json.getAsString());
	}
	catch (Exception e)
	{
		// A malformed or non-string value only prints a stack trace, and the caller gets null for
		// that field.
		e.printStackTrace();
		extractstarttime = null;
	}
	return extractstarttime;
  }
}
