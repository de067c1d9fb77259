/*
 * Fetches app update details from a SOAP 1.1 web service and turns them into an ApkInfo.
 * getAppModifyInfo calls getStrAppModifyInfo, which packs three named parameters into
 * getSoapResponse. That method builds the request, posts it to URL and returns the response as
 * text, or a string starting with "Error" when it fails. The text is then checked for status=1 and
 * cut apart at fixed tag pairs to fill the ApkInfo.
 */
package com.evmelin.dreye.update;

import com.evmelin.dreye.ui.ApkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class DreSoapAdapter {
    // The update.url system property points the call at another machine (a local stand-in).
    private static final String URL = System.getProperty("update.url", "https://www.update-service.example/ews/API/nusoap/intf_mobile.php");
    private static final String NAMESPACE = "urn:DRWS_MOBILE";

    private static String METHOD_get_update_content = "get_update_content";
    private static String SOAP_ACTION_get_update_content = "#get_update_content";

    /**
     * Reports failure as a returned string instead of throwing. Names and values are paired by
     * index, so the arrays must be the same length; otherwise the count error comes back before
     * any request is built. Each value is cast to String.
     */
    private String getSoapResponse(String methodName, String[] arrayParamName, Object[] arrayParamValue) {
        String rev = "";
        if (arrayParamName.length != arrayParamValue.length) {
            return "Error 1: The count of param error!";
        }
        //-----------组装请求报文-----------
        SoapObject request = new SoapObject(NAMESPACE, methodName);
        for (int i = 0; i < arrayParamName.length; i++) {
            request.addProperty(arrayParamName[i], toUtfStr((String) arrayParamValue[i]));
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 使用SOAP 1.1协议版本
        envelope.bodyOut = request;
        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);
        androidHttpTransport.debug = true;

        try {
            // The SOAP action is "#" plus the method name, for example "#get_update_content".
            androidHttpTransport.call("#" + methodName, envelope);
            Object object = envelope.getResponse();

            System.out.println(object.toString());
            return toUtfStr(object.toString());
        } catch (IOException e) {
            // Exception class name and message are joined with no separator.
            rev = "Error 2:" + e.getClass().getName() + e.getMessage();
        } catch (XmlPullParserException e) {
            rev = "Error 3:" + e.getClass().getName() + e.getMessage();
        }
        return rev;
    }

    //处理字符的转码问题
    private String toUtfStr(String str) {
        try {
            str = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    //获取 app 升级内容字符信息
    public String getStrAppModifyInfo(String p_code, String type, String lang) {
        String arrayParamName[] = new String[]{"p_code", "type", "lang"};
        String arrayParamValue[] = new String[]{p_code, type, lang};

        return getSoapResponse(METHOD_get_update_content, arrayParamName, arrayParamValue);
    }

    //获取 app 升级内容结构
    public ApkInfo getAppModifyInfo(String p_code, String type, String lang) {
        ApkInfo mApkInfo = null;
        String strProinfo = getStrAppModifyInfo(p_code, type, lang);
        // Error strings never contain status=1, so any failed call falls through and null is
        // returned.
        if (strProinfo.contains("status=1")) {
            // Each tag must be present, or index 1 does not exist and the split throws. For
            // "<version>2.1</version>", the first split leaves "2.1</version>…" and the second
            // keeps "2.1".
            String appname = strProinfo.split("<name>")[1].split("</name>")[0];
            String version = strProinfo.split("<version>")[1].split("</version>")[0];
            String language = strProinfo.split("<language>")[1].split("</language>")[0];
            String modifydate = strProinfo.split("<date>")[1].split("</date>")[0];
            String description = strProinfo.split("<description>")[1].split("</description>")[0];
            String apkurl = strProinfo.split("<apkUrl>")[1].split("</apkUrl>")[0];
            mApkInfo = new ApkInfo();
            mApkInfo.setAppname(appname);
            mApkInfo.setVersion(version);
            mApkInfo.setLanguage(language);
            mApkInfo.setModifydate(modifydate);
            mApkInfo.setDescription(description);
            mApkInfo.setApkurl(apkurl);
        }
        return mApkInfo;
    }

}
