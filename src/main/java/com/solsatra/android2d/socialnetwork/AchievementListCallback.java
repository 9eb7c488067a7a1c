/*
 * Turns a Graph API achievements response into the Achievement objects stored on one
 * SelectedFriend. It works in two passes over the "data" array. The first pass records the indices
 * of entries whose application id equals SocialNetwork_Facebook.m_appId. The second pass parses
 * only those entries. The list is replaced only when at least one entry matches, and any parse or
 * cast failure leaves the previous achievements in place.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

final class AchievementListCallback implements Request.Callback
{
	/**
	 * Receives the parsed list. It is assigned only after every matching entry has been built, so
	 * a failure partway through never leaves a partial array.
	 */
	private SelectedFriend profile;	
	
	AchievementListCallback(SelectedFriend profile)
	{
		this.profile = profile;		
	}
	
	@Override
	public void onCompleted(Response response)
    {
       	GraphObject graphObject = response.getGraphObject();
        
        if (graphObject != null)
        {
        	if(graphObject.getProperty("data") != null)
        	{
        		try 
        		{
        			JSONArray jsonArray = (JSONArray)graphObject.getProperty("data");
        			// Sized for the worst case, where every entry matches. Example: with 5 entries
        			// where indices 1 and 3 match, the array holds [1,3,0,0,0] and
        			// goodAchievements ends at 2, so only the first two slots are read.
        			int[] neededAchievements = new int[jsonArray.length()];
        			int goodAchievements = 0;
        			// find the posted achievements that belong to this application
        			for (int i = 0; i < jsonArray.length(); i++) 
        			{
        			  JSONObject oneAchievement = jsonArray.getJSONObject(i);
        			  String applicationData = oneAchievement.getString("application");
        			  // The "application" value is read as a string and parsed again as a JSON
        			  // object before its id is taken.
        			  JSONObject applicationJSONObject = new JSONObject(applicationData);
        			  
        			  String applicationId = applicationJSONObject.getString("id");
        			  if (applicationId.equals(SocialNetwork_Facebook.m_appId)) 
        			  {
        				 neededAchievements[goodAchievements] = i;
        			    goodAchievements++;
        			  }
        			}
        			// With no matching entries, profile.achievements is left unchanged rather than
        			// cleared.
        			if (goodAchievements > 0)
        			{
        				Achievement[] achievements = new Achievement[goodAchievements];
        				for (int j = 0; j < goodAchievements; j++)
        				{
        					JSONObject oneAchievement = jsonArray.getJSONObject(neededAchievements[j]);
        					String achievementArrayData = oneAchievement.getString("data");
        			    	JSONObject achievementArrayJSONObject = new JSONObject(achievementArrayData);
        			    		
        			    	JSONObject currentAchievementData = new JSONObject(achievementArrayJSONObject.getString("achievement"));
        					// A missing id, title or url raises an exception and discards the whole list.
        					achievements[j] = new Achievement();
        					achievements[j].id = currentAchievementData.getString("id");
        					achievements[j].title = currentAchievementData.getString("title");
        					achievements[j].url = currentAchievementData.getString("url");
        				}
        				profile.achievements = achievements;
        			}
        		} 
        		catch (Exception ex) 
        		{
        			// malformed achievement data is ignored
        		}	
        	}
        }	
    }; 
}
