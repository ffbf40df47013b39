/*
 * Turns a response body into an object of a given class with Gson, parsing Date fields through
 * UC.parseJSONDateFromServer. Both dataPostProcess overloads clear result before storing the
 * parsed value, so result stays null when parsing throws. Parse failures become
 * AppServiceRequestFailed with a local error code.
 */
package com.garnovan.core.lib.api_impl.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.IDataPostProcessor;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonDataPostProcessor <TResult> implements IDataPostProcessor
{
	private Class<TResult> classOfResult;
	public TResult result;
	private boolean throwError907IfNull;

	public JsonDataPostProcessor( Class<TResult> classOfResult, boolean throwError907IfNull )
	{
		this.classOfResult = classOfResult;
		this.throwError907IfNull = throwError907IfNull;
	}

	@Override
	public void dataPostProcess( final CommonRequestPack pack )
	{
		result = null;
		result = dataPostProcessImpl( pack.r.content );
	}

	public void dataPostProcess( final String content )
	{
		result = null;
		result = dataPostProcessImpl( content );
	}

	/**
	 * A null class skips parsing entirely. A null parse result, e.g. from empty content, fails
	 * with the null-object code only when throwError907IfNull is set.
	 */
	private TResult dataPostProcessImpl( final String content )
	{
		if ( classOfResult == null )
		{
			return null; // you only need the data_as_string
		}

		// A new Gson with the date adapter is built on every call.
		GsonBuilder gb = new GsonBuilder( );
		gb.registerTypeAdapter( Date.class, new JsonDeserializer<Date>( )
			{
				@Override
				public Date deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context )
					throws JsonParseException
				{
					String dateText = json.getAsJsonPrimitive( ).getAsString( );
					return UC.parseJSONDateFromServer( dateText );
				}
			}
		);

		Gson gson = gb.create( );

		try
		{
			TResult result = gson.fromJson( content, classOfResult );
			if ( throwError907IfNull && result == null )
			{
				throw new AppServiceRequestFailed( ServiceConstantsBase.LOCAL_SERVICE_ERROR__NULL_OBJECT, "null object received" );
			}
			return result;
		}
		catch ( JsonParseException ex )
		{
			L.warn( "  JsonParseException in gson.fromJson", ex );
			throw new AppServiceRequestFailed( ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON, "Cannot parse response as JSON object" );
		}
		catch ( AppServiceRequestFailed ex )
		{
			throw ex;
		}
		catch ( Throwable ex )
		{
			L.warn( "  xx in gson.fromJson", ex );
			throw new AppServiceRequestFailed( ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON, "Cannot parse response as JSON object" );
		}
	}
}
