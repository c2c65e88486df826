/*
 * Reads a file from the app's private storage and parses its whole text as one JSON object. Any
 * failure, such as a missing file or invalid JSON, is logged and yields null, so callers must
 * check the result.
 */
package com.ixvora.ixvora.util;

import android.content.Context;

import com.ixvora.ixvora.campaign.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FileJsonReader {

    private Context context;

    public FileJsonReader(Context context) {
        this.context = context;
    }

    public synchronized JSONObject readJsonFile(String fileName) {
        JSONObject result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so lines are joined with no separator;
                // whitespace between JSON tokens is optional, so parsing is unaffected.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                String ret = stringBuilder.toString();
                result = new JSONObject(ret);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-FU", "Error1 = " + e, 1);
        }
        return result;
    }
}
