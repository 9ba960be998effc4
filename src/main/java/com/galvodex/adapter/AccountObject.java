package com.galvodex.adapter;

import org.json.JSONObject;

/**
 * Holds one account. All fields are set once by the constructor except the JSON, which setJson
 * replaces.
 */
public class AccountObject {
	private String	id,name,image,screenname,strClientId,strSecret;	
	/**
	 * AccountAdapter reads the integer "avilable_coin" from this JSON for rows other than the
	 * signed-in account.
	 */
	JSONObject strJson;
	
	public AccountObject(String stID,String stName,String stImage,String strID,String strSecrt,JSONObject strJSON){
		this.id = stID;
		this.name = stName;
		this.image = stImage;
		this.strClientId = strID;
		this.strSecret = strSecrt;
		this.strJson =strJSON;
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
	
	public void setJson(JSONObject str)
	{
		this.strJson = str;
	}
	public JSONObject getJson()
	{
		return this.strJson;
	}
	

}
