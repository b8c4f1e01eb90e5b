/*
 * Keeps one parsed token for the process: save2File writes the raw response to a file and replaces
 * the cached token, while getToken reads that file only when nothing is cached yet. Both methods
 * lock the instance, so a save and a first load can't interleave.
 */
package com.xiaomi.gamecenter.alipay.model;

import android.content.Context;

import com.xiaomi.gamecenter.alipay.device.FileStorage;

import org.json.JSONObject;

/**
 * Keeps the login token that the server returned, in memory and in the app's files.
 */
public class TokenManager {
    private static final String TOKEN_FILE = "login_token";
    private static final TokenManager instance = new TokenManager();
    private Token token;

    public static TokenManager getInstance() {
        return instance;
    }

    public synchronized void save2File(Context context, String response) {
        FileStorage.writeFile(context, TOKEN_FILE, response);
        token = new Token(response);
    }

    public synchronized Token getToken(Context context) {
        if (token == null) {
            // Once loaded, the cached token stays until the next save2File, even if the file
            // changes later.
            token = new Token(FileStorage.readFile(context, TOKEN_FILE));
        }
        return token;
    }

    public static class Token {
        private final JSONObject json;

        Token(String response) {
            JSONObject parsed;
            // Bad or null input yields an empty object, so the getters return empty strings
            // instead of throwing.
            try {
                parsed = new JSONObject(response);
            } catch (Exception e) {
                parsed = new JSONObject();
            }
            json = parsed;
        }

        public String getOpenId() {
            return json.optString("openId");
        }

        public String getSession() {
            return json.optString("session");
        }

        public String getUid() {
            return json.optString("uid");
        }
    }
}
