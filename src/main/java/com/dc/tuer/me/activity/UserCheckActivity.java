/*
 * Shows an entry screen that leads to the main, login or register screen and finishes itself after
 * each jump. Once prepared, it asks for storage, fine and coarse location and camera permissions
 * that are not yet granted. checkPublishPermission gathers the missing permissions and requests
 * them together under code 100. onRequestPermissionsResult repeats the check only for other
 * request codes.
 */
package com.dc.tuer.me.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.melrono.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_user_check)
public class UserCheckActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Both request-code constants are 100, so the result of the batch request below falls into the
     * REQ case.
     */
    private static final int REQ=100;
    private static int WRITE_PERMISSION_REQ_CODE=100;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.login)
    TextView login;
    @BindView(R.id.registrt)
    TextView registrt;

    /**
     * The permission check runs once the base activity is ready. Its boolean result is not used
     * here.
     */
    @Override
    protected void alreadyPrepared()
    {
        super.alreadyPrepared();
        checkPublishPermission(this);
    }

    @OnClick({R.id.img_back, R.id.login, R.id.registrt})
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                startActivity(MainActivity.class);
                finish();
                break;
            case R.id.login:
                startActivity(LoginActivityTest.class);
                finish();
                break;
            case R.id.registrt:
                startActivity(RegisterTestActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // A result for code 100 ends here whatever was granted or denied; the check is not
            // repeated.
            case REQ:
                break;
            default:
                // Results under any other code run the full check again, which can raise a new
                // request.
                checkPublishPermission(this);
        }
    }

    /**
     * On API 23 and up, returns false after requesting any of the four permissions that are still
     * missing, and true when none are missing. Below API 23 it always returns true, since runtime
     * permissions do not exist there.
     */
    public boolean checkPublishPermission(Context context)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            List<String> permissions=new ArrayList<>();
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(ActivityCompat.checkSelfPermission(context,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.CAMERA);
            }
            // For example, if only the camera permission is missing, the array holds one entry,
            // one request is made and the method returns false.
            if(permissions.size()!=0)
            {
                // The version guard above is what allows the activity's own requestPermissions
                // call, which exists only from API 23.
                requestPermissions(permissions.toArray(new String[0]),WRITE_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }
}
