/*
 * Holds a login name, a token and the token's expiry time for a token refresh. Either build it
 * empty and fill it through the setters, or pass all three to the second constructor; the expiry
 * stays unparsed text, so comparing it with the clock is left to callers.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 *刷新用户的token类
 */
public class RefreshTokenModel {

    private String LoginName; // 登录名

    private String token; // 版本的token信息

    private String TokenExpiryDate; // token的过期时间


    public RefreshTokenModel() {
    }

    public RefreshTokenModel(String loginName, String token, String tokenExpiryDate) {
        LoginName = loginName;
        this.token = token;
        TokenExpiryDate = tokenExpiryDate;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getTokenExpiryDate() {
        return TokenExpiryDate;
    }

    public void setTokenExpiryDate(String tokenExpiryDate) {
        TokenExpiryDate = tokenExpiryDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
