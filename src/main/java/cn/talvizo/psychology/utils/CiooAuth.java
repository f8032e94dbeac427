/*
 * Keeps the SDK token in TalvizoContext current. checkAuth sends a platform auth request when the
 * stored token is empty or expired, taking the app id and platform id from the app's manifest
 * meta-data. An instance subscribed to the Otto bus receives the AuthResponse, stores the new
 * token and expiry, and posts uploadEvent once.
 */
package cn.talvizo.psychology.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.talvizo.psychology.TalvizoContext;
import cn.talvizo.psychology.bus.UiBus;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.AuthRequest;
import cn.talvizo.psychology.network.request.AuthResponse;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class CiooAuth
{
    /**
     * One shared instance, posted as the signal that a fresh token has been stored.
     */
    public static final EVENT_UPLOAD uploadEvent = new EVENT_UPLOAD();

    private UiBus bus;

    @Inject
    public CiooAuth( UiBus bus )
    {
        this.bus = bus;
    }

    public static void checkAuth( Context context )
    {
        Util.Check.checkNotEmpty( context );

        String token = TalvizoContext.getInstance().getSdkToken();
        long expireTime = TalvizoContext.getInstance().getSdkTokenExpireTime();

        MyLog.debug( "P.T:CiooAuth", ":ciooAuth [D]:check token:" + token + " ; expireTime:" + DateUtils.formatDateTime( expireTime ) );
        // expireTime is compared in epoch milliseconds with the current clock, so an expiry equal
        // to now already counts as expired.
        if ( TextUtils.isEmpty( token ) || System.currentTimeMillis() >= expireTime )
        {
            String appId = "";
            String platformId = "";
            try
            {
                Bundle bundle = context.getPackageManager()
                        .getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA )
                        .metaData;
                // The app id is saved to TalvizoContext before any request is made; a missing
                // ciooSdkAppId leaves appId null, which isEmpty treats as empty, so no request is
                // sent.
                appId = bundle.getString( "ciooSdkAppId" );
                platformId = bundle.getInt( "ciooPlatformId" ) + "";
                TalvizoContext.getInstance().setSdkAppId( context, appId );
            }
            catch ( PackageManager.NameNotFoundException e )
            {
                e.printStackTrace();
                appId = "";
                platformId = "";
            }
            MyLog.debug( "P.T:CiooAuth", ":ciooAuth [D]:check appId:" + appId + " ; platformId:" + platformId );
            if ( !TextUtils.isEmpty( appId ) && !TextUtils.isEmpty( platformId ) )
            {
                new AuthRequest( appId ).requestPlatform();
            }
        }
    }

    @Subscribe
    public void handleIdentifyResponse( AuthResponse response )
    {
        // Only a successful response with errorCode 200 and authResult 1 updates the token; any
        // other response is ignored.
        if ( response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200 )
        {
            if ( response.authResult == 1 )
            {
                TalvizoContext.getInstance().setSdkToken( response.token );
                TalvizoContext.getInstance().setSdkTokenExpireTime( response.expireTime );
                if ( bus != null )
                {
                    bus.post( uploadEvent );
                    // Clearing bus means this instance posts uploadEvent at most once, however
                    // many auth responses arrive.
                    bus = null;
                }
            }
        }
    }

    public static class EVENT_UPLOAD
    {
    }

}
