package com.dc.tuer.application;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.Pair;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.dc.tuer.bean.Response;
import com.dc.tuer.manager.location.Location;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.melrono.db.FastDatabase;
import com.melrono.net.GlobalListener;
import com.melrono.net.NetManager;
import com.melrono.net.Request;
import com.melrono.utils.N;
import com.zzhoujay.richtext.RichText;

import java.io.File;

/**
 * Application entry point. Builds the storage paths, configures the network root, the database
 * version and the global ticket parameter, and takes one location fix at launch.
 */
public class Myapp extends MultiDexApplication {
    /**
     * Passed to FastDatabase config in onCreate. Change it whenever stored table layouts change.
     */
    public static final int DB_VERSION = 2;//数据库版本号
    public static final String URL = "https://app.bikeshare.example";
    public static Myapp instance;
    public static String DISK_ROOT = null;
    public static String DISK_PICTURE = null;
    public static File tempPictures;

    public static String FLOADER_NAME = "Images";// 图片文件夹名称
    private File file;


    /**
     * 第一步创建application
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything reached from the later init calls can use Myapp.instance.
        instance = this;
        // Runs before the other init calls, so DISK_ROOT and DISK_PICTURE are non-null afterwards.
        initDiskPath();
        //初始化RichText缓存目录
        RichText.initCacheDir(this);
        NetManager.getInstance().setRootAddress(System.getProperty("tuer.server", URL));
        FastDatabase.getConfig().setVersion(DB_VERSION);
        ToastUtil.init(this);//初始化toast
        SDKInitializer.initialize(getApplicationContext());//初始化百度地图

        //配置所有网络请求可携带的全局参数
        NetManager.getInstance().setGlobalParams(Pair.create("ticket", UserManager.getInstance().getTicket()));



        //---------------百度地图---------------------
        final LocationClient lc = new LocationClient(getApplicationContext());
        //配置地图参数
        LocationClientOption option = new LocationClientOption();
        //可以设置定位返回坐标参数
        option.setCoorType("bd09ll");
        //可以设置是否需要地址信息，默认为无地址
        option.setIsNeedLocationDescribe(true);
        // The listener reads the city, city code, province and address text, which require address
        // information to be requested here.
        option.setIsNeedAddress(true);
        //采用高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        lc.setLocOption(option);
        lc.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Copies the fix into a Location and publishes it through LocationManager. Readers
                // such as WebActivity.requestStatus take their coordinates from there.
                Location location=new Location();
                location.cityName = bdLocation.getCity();
                location.locaCityName = bdLocation.getCity();
                location.cityCode=bdLocation.getCityCode();
                location.province=bdLocation.getProvince();
                location.latitude=bdLocation.getLatitude();
                location.longitude=bdLocation.getLongitude();
                location.detailAddress=bdLocation.getAddrStr();
                LocationManager.getInstance().updateLocation(location);

                // Stops after the first callback, so only one fix is taken per launch.
                lc.stop();
            }
        });
        lc.start();

    }

    /**
     * 初始化gobal网络请求监听器
     */
    private void initGlobalNetCallback(){
        NetManager.getInstance().setGlobalListener(new GlobalListener() {
            @Override
            public Object onResponseListener(Request r, Object response, Object data) {
                if (response instanceof Response) {
                    Response responseC = (Response) response;
                    if (responseC.status != 200) {
                        if (responseC.msg != null && !responseC.msg.isEmpty()) {
                            final String msg = responseC.msg;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    N.showShort(Myapp.this, msg);
                                }
                            });
                        }
                    }
                }
                return super.onResponseListener(r, response, data);
            }

            @Override
            public String onErrorListener(Request r, String text) {
                return super.onErrorListener(r, text);
            }
        });
    }

    /**
     * Uses external storage when it is mounted, otherwise getFilesDir(). Both folders sit
     * under <root>/<package>/. For example, root "/sdcard" and package "a.b" give
     * "/sdcard/a.b/Images". The results of mkdirs are not checked.
     */
    private void initDiskPath() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            DISK_ROOT = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            DISK_ROOT = getFilesDir().getAbsolutePath();
        }
        DISK_PICTURE = DISK_ROOT + File.separator
                + getPackageName() + File.separator + FLOADER_NAME;

        file = new File(DISK_PICTURE);
        tempPictures=new File(DISK_ROOT + File.separator
                + getPackageName() + File.separator + "tempPictures");

        if (!file.exists()) {
            file.mkdirs();
        }
        if (!tempPictures.exists()){
            tempPictures.mkdirs();
        }
    }
    /**
     * Rebuilds DISK_PICTURE from DISK_ROOT, which initDiskPath must have set already. Otherwise
     * the path starts with "null".
     */
    public String getPath() {
        DISK_PICTURE = DISK_ROOT + File.separator
                + getPackageName() + File.separator + FLOADER_NAME;
        return DISK_PICTURE;
    }
}
