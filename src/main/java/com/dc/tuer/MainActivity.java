package com.dc.tuer;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dc.tuer.base.WebActivity;
import com.dc.tuer.bean.notificationbean.EventPayResult;
import com.dc.tuer.home.fragment.HomeFragment;
import com.dc.tuer.me.fragment.MeFragment;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.zxing.activity.CaptureActivity;
import com.melrono.adapter.CommonFragmentViewPagerAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.app.FastActivity;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_main)
public class MainActivity extends FastActivity {

    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.main_btn_home)
    RadioButton mainBtnHome;
    @Bind(R.id.main_btn_me)
    RadioButton mainBtnMe;

    @Override
    protected void alreadyPrepared() {
        /**
         * List<Pair<String,Fragment>>类型对应viewPager容纳fragment数量
         */
        List<Pair<String,Fragment>> pages=new ArrayList<>();
        // Page order must match the tabs: index 0 is home and index 1 is me. onPageSelected,
        // showHomeTab and showMeTab all rely on these positions.
        pages.add(Pair.create("首页",HomeFragment.getInstance("home")));
        pages.add(Pair.create("我的",MeFragment.getInstance("me")));
        FragmentManager fragmentManager = getSupportFragmentManager();//4.0以后(Android原生)getFragmentManager(),支持包找.V4替换
        viewPager.setAdapter(new CommonFragmentViewPagerAdapter(fragmentManager,pages));
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);//缓存两屏
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //设置viewpager滑动时tabbutton变换，
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step when the user swipes. Any position other than 0
                // or 1 changes nothing.
                if(position==0){
                    mainBtnHome.setChecked(true);
                    mainBtnMe.setChecked(false);
                }else if(position==1){
                    mainBtnHome.setChecked(false);
                    mainBtnMe.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Bind(R.id.main_btn_home)
    private void showHomeTab() {
        viewPager.setCurrentItem(0, true);
    }

    @Bind(R.id.main_btn_me)
    private void showMeTab() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Opens the scanner for a result. Request code 1 is what onActivityResult matches.
     */
    @Bind(R.id.main_btn_search)
    private void openScanner() {
        Intent i = new Intent(MainActivity.this, CaptureActivity.class);
        i.putExtra("type", false);    //扫描结果通过onActivityResult返回
        startActivityForResult(i, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with request code 1 is handled. A cancelled scan is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {//扫描二维码
            String code = data.getStringExtra("code");//得到扫描结果 String类型
            if(isConfirmOrderUrl(code)){
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra(WebActivity.ARG_STRING_NUM, code);
                startActivity(i);
            }else{
                ToastUtil.showToast("请扫描途尔电动车的二维码！");
            }
        }
    }

    /**
     * Accepts only https, the exact host (any case), no explicit port and the exact path. The
     * query is not checked. A null code returns false. An explicit ":443" fails even though it is
     * the https default.
     */
    private boolean isConfirmOrderUrl(String code) {
        if (code == null) {
            return false;
        }
        Uri uri = Uri.parse(code.trim());
        return "https".equalsIgnoreCase(uri.getScheme())
                && "app.bikeshare.example".equalsIgnoreCase(uri.getHost())
                && uri.getPort() == -1
                && "/web/pages/confirm-order.html".equals(uri.getPath());
    }

    @Event
    private void zhifuCallBack(EventPayResult resul){
        if(resul.isSuccess()){
        }
    }
}
