/*
 * Checks whether the SMS payment config lists the device's SIM country, operator and pay amount,
 * and logs an error for the first of these that is missing. checkSmsPayConfig skips a null entity
 * or one with payMode 0, then passes the amount to isSmsConfigCorrect. That method splits the SIM
 * operator string into mcc and mnc and walks a JSON tree of countries, operators and amounts. The
 * JSON text comes from readConfigText, which uses a local file named by CONFIG_FILE_NAME if
 * present and otherwise a bundled asset.
 */
package com.transsion.gamepay.core.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.pay.paysdk.manager.entity.StartPayEntity;
import com.transsion.pay.paysdk.manager.testmode.SMSTestUtil;
import com.transsion.pay.paysdk.manager.utils.FileUtils1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsPayConfigChecker {

  private static final String CONFIG_FILE_NAME = "confignew";

  /**
   * 判断是否sms支付的配置(国家运营商过滤信息)
   */
  public static void checkSmsPayConfig(StartPayEntity startPayEntity) {
    if (null == startPayEntity || 0 == startPayEntity.payMode) {
      return;
    }
    isSmsConfigCorrect(startPayEntity.amount);
  }

  private static boolean isSmsConfigCorrect(double money) {
    // The test-mode operator takes priority, and the device's SIM operator is used only when it is
    // empty.
    String simOperator = SMSTestUtil.getSimOperator(CoreUtil.getContext());
    if(TextUtils.isEmpty(simOperator)) {
      simOperator = DeviceInfo.getSimOperator();
    }
    String mnc = "";
    String mcc = "";
    if(!TextUtils.isEmpty(simOperator)) {
      // The first three characters are the mcc and the rest is the mnc, so "62130" gives mcc "621"
      // and mnc "30".
      mnc = simOperator.substring(3);
      mcc = simOperator.substring(0,3);
    }
    //配置文件判断
    try {
      String text = readConfigText(CoreUtil.getContext());
      if (text != null) {
        JSONObject object = new JSONObject(text);
        JSONArray countrys = object.getJSONArray("countrys");
        // The flags are never reset and the loops never break, so one match anywhere in the tree
        // is enough, even if entries are duplicated.
        boolean hasConfigCountry = false ;
        boolean hasConfigMncOperator = false;
        boolean hasConfigMoney = false;
        for (int i = 0; i < countrys.length(); i++) {
          JSONObject country = countrys.getJSONObject(i);
          if (country.getString("mcc").equals(mcc)) {
            //检查国家配置
            hasConfigCountry = true;
            JSONArray operators = country.getJSONArray("operators");

            for (int j = 0; j < operators.length(); j++) {
              JSONObject operator = operators.getJSONObject(j);
              if (operator.getString("mnc").equals(mnc)) {
                //检查运营商配置
                hasConfigMncOperator = true;
                JSONArray moneys = operator.getJSONArray("moneys");
                for (int k = 0; k < moneys.length(); k++) {
                  JSONObject obj = moneys.getJSONObject(k);
                  double configMoney = obj.getDouble("money");
                  // The amount must equal the configured value exactly as a double, so 1.0 matches
                  // a configured 1.
                  if (configMoney == money) {
                    //检查金额配置
                    hasConfigMoney = true;
                  }
                }
              }
            }
          }
        }
        // The checks run outermost first, so only the first missing level is reported.
        if (!hasConfigCountry) {
          Log.e("GameSDK", "SMS pay error: no this country config. " + mcc);
          return false;
        } else if (!hasConfigMncOperator) {
          Log.e("GameSDK", "SMS pay error: no this operator config. " + simOperator);
          return false;
        } else if (!hasConfigMoney) {
          Log.e("GameSDK", "SMS pay error: no this money config. " + simOperator);
          return false;
        }
      } else {
        Log.e("GameSDK", "SMS pay error: no config file");
        return false;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return true;
  }

  private static String readConfigText(Context context) {
    File file = new File(FileUtils1.getLocalPath(context), CONFIG_FILE_NAME);
    // A downloaded local config takes priority over the bundled asset.
    if (file.exists()) {
      return FileUtils1.readFromFile(file.getAbsolutePath());
    } else {
      InputStream inputStream = null;
      ByteArrayOutputStream byteArrayOutputStream = null;
      try {
        inputStream = context.getResources().getAssets().open("default2mnc");
        byteArrayOutputStream = new ByteArrayOutputStream();
        int length = 0;
        // The asset is read in chunks until read returns -1, so the buffer size does not limit the
        // file size.
        byte[] buf = new byte[20240];
        while ((length = inputStream.read(buf)) != -1) {
          byteArrayOutputStream.write(buf, 0, length);
        }
        return byteArrayOutputStream.toString();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (byteArrayOutputStream != null) {
          try {
            byteArrayOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // This is reached only when opening or reading the asset throws an IOException.
    return null;
  }
}
