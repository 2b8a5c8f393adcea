// Stand-in for the JPush Android push client (not served by the registries here).
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
