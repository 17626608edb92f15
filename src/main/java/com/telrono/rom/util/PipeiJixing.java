/*
 * Matches a device model against a phone catalogue in JSON and looks up manufacturer names. The
 * JSON is read from an app-private file "AllMF_Json.txt" when it exists, otherwise from the
 * bundled raw resource. Its "pd" object maps numbered keys to arrays of models and its "mf" object
 * maps numbered keys to manufacturers. pipeiJixing stores the matched model in the "phone_info"
 * preferences and starts a thread running setPinpai to add the manufacturer name. getAllJixing
 * reads only the bundled resource and fills ROMConfig.phoneInfos.
 */
package com.telrono.rom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.PhoneInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipeiJixing {
	private Context mContext;
	public PipeiJixing(Context context){
    	this.mContext=context;
    }
    private InputStream getInputStream(){
		//获取Resources
		Resources resources = mContext.getResources();
		//获取需要打开文件的资源Id
		int resourcesId =R.raw.allmf_json;
		//获取对应的输入流
		InputStream is = resources.openRawResource(resourcesId);
		return is;
	}
    public  String getContent(){
    	FileInputStream fis = null;
		try {
		    // A missing private file is not an error; fis stays null and the bundled resource is
		    // used instead.
		    fis = mContext.openFileInput("AllMF_Json.txt");
		} catch (FileNotFoundException e1) {
					  
		}
    	String content = "";
    	if(fis!=null){
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		byte[] buf = new byte[10240];
    		int len = 0;
    		try {
    			while ((len = fis.read(buf)) != -1) {
    				out.write(buf,0,len); 
    			}
    		} catch (IOException e) {
    			
    		}
    		try {
    			out.close();
    			fis.close();
    		} catch (IOException e) {
    			
    		}
    		 byte[] b=out.toByteArray();
    		 // Unlike getContentFromStream, which decodes as UTF-8, these bytes are decoded with
    		 // the platform default charset.
    		 content=new String(b);
    	}else{
    		content=getContentFromStream();  
    	}
    	return content;
    }
    public String getContentFromStream(){
    	String res = "";
    	InputStream in=getInputStream();
    	try{
    		// The whole resource is read with one read call into a buffer sized by available();
    		// any exception leaves res as the empty result.
    		int length = in.available();
    		byte [] buffer = new byte[length];
    		in.read(buffer);
    		res = EncodingUtils.getString(buffer, "UTF-8");
    		in.close();	
    	}catch(Exception e){
    		
    	}
    	return res;
    }
    
    public int pipeiJixing(String model,String manuf) throws JSONException{
    	// replaceAll treats manuf as a regular expression. For model "ABC X1" and manuf "ABC" the
    	// model becomes "X1".
    	if(model.contains(manuf)){
    		model=model.replaceAll(manuf, "").trim();
    	}
    	int result=-1;
    	JSONObject jsonObject = new JSONObject(getContent());
    	JSONArray jsonArray = null;
		JSONObject mfJsonObject = jsonObject.getJSONObject("pd");
		// Keys are probed as "1" to "n", where n is the number of keys. With keys "1", "2" and
		// "5", it checks "1", "2" and "3"; "3" is absent and skipped, and "5" is never read.
		for(int i=0;i<mfJsonObject.length();i++){
			if(!mfJsonObject.isNull(""+(i+1))){
				jsonArray = mfJsonObject.getJSONArray(i+1+"");
			}else{
				jsonArray=null;
			}
			if(jsonArray!=null){
				for(int j=0;j<jsonArray.length();j++){
					JSONObject jObject = jsonArray.getJSONObject(j);
					 String NAME=jObject.getString("Name");
					 final int ManufacturerID=jObject.getInt("ManufacturerID");
					 final int ID=jObject.getInt("ID");
					 String Code="";
					 if(!jObject.isNull("Code")){
						 Code=jObject.getString("Code");
					 }
					 if(Code==null){
						 Code="";
					 }
					 // The first entry, in key then array order, whose Name or Code contains the
					 // model wins. A null or absent Code is compared as empty.
					 if(NAME.contains(model)||Code.contains(model)){
						SharedPreferences sp = mContext.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
		    			Editor editor = sp.edit();
		    			editor.putString("xinghao", NAME);
		    			editor.putBoolean("isFirst", true);
		    			editor.putInt("pid", ID);
		    			editor.commit();
		    			// The manufacturer lookup parses the JSON again on a background thread, so
		    			// "pinpai" may be written after this method has already returned the ID.
		    			Thread thread=new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									setPinpai(ManufacturerID);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
		    			thread.start();
		    			return ID;
					}
				}
			}
		}
    	// Reached when no entry matches; -1 means no model was found.
    	return result;
    }
    
    public void setPinpai(int id) throws Exception{
    	JSONObject jsonObject = new JSONObject(getContent());
    	JSONObject jsonObject2 = null;
		JSONObject mfJsonObject = jsonObject.getJSONObject("mf");
		for(int i=0;i<mfJsonObject.length();i++){
			if(!mfJsonObject.isNull(""+(i+1))){
				jsonObject2=mfJsonObject.getJSONObject(i+1+"");
			}else{
				jsonObject2=null;
			}
			if(jsonObject2!=null){
					String name=jsonObject2.getString("Name");
					int ID=jsonObject2.getInt("ID");
					// The loop does not stop at a match, so if several manufacturers share an ID
					// the last one written wins.
					if(id==ID){
						SharedPreferences sp = mContext.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
		    			Editor editor = sp.edit();
		    			editor.putString("pinpai", name);
		    			editor.commit();
					}
				  }
			}
		} 
   
    public Map<String,Object> getAllJixing() throws JSONException {
    	 // Reads the bundled resource only, ignoring any private "AllMF_Json.txt".
    	 JSONObject jsonObject = new JSONObject(getContentFromStream());
    	 JSONObject jsonObject2 = jsonObject.getJSONObject("mf");
    	 Map<String,Object> romMap=new HashMap<String, Object>();
	 	 int size=jsonObject2.length();
	 	 List<String> manufat=new ArrayList<String>();
	 	 List<Integer> manufatId=new ArrayList<Integer>();
	 	 for(int i=0;i<size;i++){
	 		 JSONObject jObject = null;
	 		 if(!jsonObject2.isNull(""+(i+1))){
	 			 jObject= jsonObject2.getJSONObject(i+1+"");
		 	 }else{
		 		jObject=null;
		 	 }
			  if(jObject!=null){
				  String name=jObject.getString("Name");
				  int ID=jObject.getInt("ID");
				  manufat.add(name);
				  manufatId.add(ID);
			  }
		 }
	 	// The two lists are parallel: index i of "manufat" is the name for the ID at index i of
	 	// "manufatId".
	 	romMap.put("manufat", manufat);
	 	romMap.put("manufatId", manufatId);
	 	
    JSONObject jsonObject3 = jsonObject.getJSONObject("pd");
	 	JSONArray jsonArray = null;
	 	for(int i=0;i<jsonObject3.length();i++){
	 	 
	 	  if(!jsonObject3.isNull(""+(i+1))){
		 		 jsonArray = jsonObject3.getJSONArray(i+1+"");
		 	 }else{
		 		jsonArray=null;
		 	 }
	 	  if(jsonArray!=null){
	 		  for(int j=0;j<jsonArray.length();j++){
	 			 JSONObject jObject = jsonArray.getJSONObject(j);
	 			  int ManufacturerID=jObject.getInt("ManufacturerID");
	 			  String NAME=jObject.getString("Name");
	 			  int id=jObject.getInt("ID");
	 			  PhoneInfo phoneInfo=new PhoneInfo();
	 			  phoneInfo.setID(id);
	 			  phoneInfo.setName(NAME);
	 			  phoneInfo.setManufacturerID(ManufacturerID);
	 			  // Models are appended to the shared ROMConfig.phoneInfos collection rather than
	 			  // put into the returned map.
	 			  ROMConfig.phoneInfos.add(phoneInfo);
	 		}
		 }
	 }
     return romMap;
  }
}
