/*
 * Holds one account's ID, name, image URL, client ID, secret and a JSON object of further fields,
 * all read back through getters. Only the JSON can be replaced after construction.
 */
package com.galvodex.adapter;

import org.json.JSONObject;

public class AccountObject {
	private String	id,name,image,screenname,strClientId,strSecret;	
	JSONObject json;
	
	public AccountObject(String stID,String stName,String stImage,String stClientId,String stSecret,JSONObject json){
		this.id = stID;
		this.name = stName;
		this.image = stImage;
		this.strClientId = stClientId;
		this.strSecret = stSecret;
		this.json = json;
	}
	
	public String getID()
	{
		return this.id;
	}
	
	public String getImage()
	{
		return this.image;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * No code here assigns screenname, so this returns null for every instance.
	 */
	public String getScreenName()
	{
		return this.screenname;
	}
	
	public String getClientId()
	{
		return this.strClientId;
	}
	public String getSecret()
	{
		return this.strSecret;
	}
	
	public void setJson(JSONObject json)
	{
		this.json = json;
	}
	public JSONObject getJson()
	{
		return this.json;
	}
	

}
