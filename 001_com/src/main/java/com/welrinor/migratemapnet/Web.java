/*
 * Builds form parameters for the server's migration-map endpoint and posts them through PostToJson
 * as UTF-8, returning the reply text. A "sql" field selects the operation: 1 insert, 2 list, 3
 * update, 4 delete. Exceptions from the request are passed to the caller. insertTimeShaft also
 * uses code 1 but sends a different set of fields, including UserID, Flag, Paths and EditTime,
 * with the owner under "Belong".
 */
package com.welrinor.migratemapnet;

import android.util.Log;

import com.welrinor.util.PostToJson;

import java.util.HashMap;
import java.util.Map;

public class Web {
    static String strResp="";
    //查询 2
    public static String getList(String Belong,String url) throws Exception {
        Log.i("TAG","Belong-"+Belong+"url-"+url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sql", "2");
        params.put("OurFamilyId",Belong);
       return PostToJson.sendPostRequest(url, params, "UTF-8");
    }

    //添加 1
    public static String insertMigrateMap( String  Belong, String  Title, String  Contents, String  Times, String  MarkID, String  Supers, String  LatLngX, String  LatLngY,String url) throws Exception {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sql", "1");
        params.put("Title",Title);
        params.put("Contents",Contents);
        params.put("Times",Times);
        params.put("MarkID",MarkID);
        params.put("Supers",Supers);
        params.put("LatLngX",LatLngX);
        params.put("LatLngY",LatLngY);
        params.put("OurFamilyId",Belong);
        return PostToJson.sendPostRequest(url, params,"UTF-8");
    }
    //添加 1
    public static String insertTimeShaft( String  Belong, String  Title, String  Contents, String  Times,String UserID,String  Flag, String  Path, String  EditTime,String url) throws Exception {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sql", "1");
        params.put("Title",Title);
        params.put("Contents",Contents);
        params.put("Times",Times);
        params.put("UserID",UserID);
        params.put("Flag",Flag);
        params.put("Paths",Path);
        params.put("EditTime",EditTime);
        params.put("Belong",Belong);

        return PostToJson.sendPostRequest(url, params,"UTF-8");
    }

    //修改 3
    public static String updateMigrateMap(  String  ID, String  Belong, String  Title, String  Contents, String  Times, String  MarkID, String  Supers, String  LatLngX, String  LatLngY, String url) throws Exception {

        Map<String, String> params = new HashMap<String, String>();

        params.put("sql", "3");
        params.put("ID",ID);
        params.put("Title",Title);
        params.put("Contents",Contents);
        params.put("Times",Times);
        params.put("MarkID",MarkID);
        params.put("Supers",Supers);
        params.put("LatLngX",LatLngX);
        params.put("LatLngY",LatLngY);
        params.put("OurFamilyId",Belong);
        return PostToJson.sendPostRequest(url, params,"UTF-8");
    }

    //删除
    public static String deleteEmpByID(String ID,String url) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sql", "4");
        params.put("ID",ID);

        return PostToJson.sendPostRequest(url, params,"UTF-8");
    }

}
