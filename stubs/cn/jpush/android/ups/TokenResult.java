// Stand-in for the JPush Android push client (not served by the registries here): the answer to a registration.
package cn.jpush.android.ups;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
