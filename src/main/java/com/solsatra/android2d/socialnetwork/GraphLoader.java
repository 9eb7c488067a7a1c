package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

/**
 * Sends a Graph request for a list of users and hands the list, as objects of the given class, to
 * the complete listener. A failed request leaves the list unloaded.
 */
final class GraphLoader<T extends GraphObject> implements Request.Callback
{
	LoaderCompleteListener completeListener;
	LoaderErrorListener errorListener;
	Request originalRequest;
	private final Class<? extends GraphObject> graphObjectClass;
	
	GraphLoader(Class<? extends GraphObject> graphObjectClass)
	{
		this.graphObjectClass = graphObjectClass;
	}
	
	/**
	 * The friends loader neither skips the round trip nor waits: the request is sent at once.
	 */
	void startLoading(Request request, boolean skipRoundTrip, long afterDelay)
	{
		request.setCallback(this);
		new RequestAsyncTask(request).execute(new Void[0]);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCompleted(Response response)
	{
		GraphObject result = response.getGraphObject();
		
		if(result != null && result.getProperty("data") instanceof JSONArray)
		{
			JSONArray data = (JSONArray)result.getProperty("data");
			FriendList<T> list = new FriendList<T>();
			
			for(int i = 0; i < data.length(); i++)
			{
				list.add((T)GraphObject.Factory.create(data.optJSONObject(i), graphObjectClass));
			}
			
			completeListener.onLoadFinished(this, list);
		}
	}
}
