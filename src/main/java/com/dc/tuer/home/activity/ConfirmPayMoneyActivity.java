/*
 * Shows an order's amount, lets the user pick a coupon from a list that can be expanded and
 * collapsed, and on submit asks the server for a WeChat app payment order. The fields the server
 * returns are then passed to ThirdPartyUtils.payByWechat. The order bean and order id arrive
 * through the @LocalData keys ARG_ORDER_BEAN and ARG_INT_ORDERID. A coupon click stores
 * userCouponId and quanmoney, which paymoney later reads. The payment outcome comes back as an
 * EventPayResult to zhifuCallBack, which opens the success page or shows a failure toast.
 */
package com.dc.tuer.home.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.InterFace.OnListItemClickListenerQuan;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.OrderBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.WeiXinOrderBean;
import com.dc.tuer.bean.notificationbean.EventPayResult;
import com.dc.tuer.home.adapter.PayCouponAdapter;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.RecyclerItemDecoration.RecyclerViewSpacesItemDecoration;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.utils.DensityUtils;

import java.math.BigDecimal;
import java.util.HashMap;

@ContentView(R.layout.act_confirm_paymoney)
public class ConfirmPayMoneyActivity extends BaseActivity implements View.OnClickListener {
    public static final String ARG_INT_ORDERID = "order_id";
    public static final String ARG_ORDER_BEAN  ="order";
    @BindView(R.id.img_back)
    ImageView     imgBack;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.img_zhifubao)
    ImageView     imgZhifubao;
    @BindView(R.id.select_zfb)
    CheckBox      selectZfb;
    @BindView(R.id.rl_zhifubao)
    RelativeLayout rlZhifubao;
    @BindView(R.id.img_weixin)
    ImageView      imgWeixin;
    @BindView(R.id.select_weixin)
    CheckBox       selectWeixin;
    @BindView(R.id.rl_weixin)
    RelativeLayout rlWeixin;
    @BindView(R.id.reclist)
    RecyclerView   reclist;
    @BindView(R.id.img)
    ImageView      img;
    @BindView(R.id.img_down)
    ImageView      imgDown;
    @BindView(R.id.rl_quan)
    RelativeLayout rlQuan;
    @BindView(R.id.price)
    TextView       price;
    @BindView(R.id.commit)
    TextView       commit;
    @BindView(R.id.tijiao)
    LinearLayout   tijiao;
    @BindView(R.id.quanprice)
    TextView       quan;
    @BindView(R.id.tv_price)
    TextView       tvPrice;
    @LocalData(ARG_ORDER_BEAN)
    OrderBean orderBean;
    PayCouponAdapter payCouponAdapter;

    /**
     * 0 means the coupon list is collapsed and 1 means expanded; each tap on rl_quan flips it.
     */
    int index = 0;
    /**
     * Stays 0 until a coupon is tapped, and paymoney sends it only when it is above 0.
     */
    int userCouponId; //红包id
    int quanmoney;//优惠券金额

    @LocalData(ARG_INT_ORDERID)
    int orderId;

    private WeiXinOrderBean weiXinOrderBean;

    @Override
    protected void alreadyPrepared() {

        // Shows the original amount; only the "合计" total line is reduced when a coupon is chosen.
        tvPrice.setText("¥" + orderBean.payMoney);
        price.setText("合计：¥" + orderBean.payMoney);
        // With both boxes disabled, the only way to check one is by tapping its row, which the
        // click handler does.
        selectZfb.setEnabled(false);
        selectWeixin.setEnabled(false);

        HashMap<String, Integer> dec = new HashMap<>();
        dec.put("top_decoration", DensityUtils.dp2px(this, 10));
        reclist.addItemDecoration(new RecyclerViewSpacesItemDecoration(dec));
        reclist.setAdapter(payCouponAdapter = new PayCouponAdapter(this));
        payCouponAdapter.setOnItemClickListener(new OnListItemClickListenerQuan() {     //适配器点击回调
            @Override
            public void onItemClickListener(int position, View v,int id,int money) {
                userCouponId = id;
                quanmoney = money;
                quan.setText("-¥ "+quanmoney);
                // The total is payMoney minus the coupon amount as a BigDecimal, so payMoney 12.50
                // with a coupon of 3 gives "合计：¥9.50"; choosing another coupon recomputes from the
                // original amount.
                price.setText("合计：¥"+orderBean.payMoney.subtract(new BigDecimal(quanmoney)));
            }
        });
    }

    @OnClick({R.id.img_back, R.id.rl_quan, R.id.rl_zhifubao, R.id.rl_weixin, R.id.tijiao})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_quan:
                // Expanding shows the list and the down arrow and hides the other icon; collapsing
                // reverses all three.
                if (index == 0) {
                    reclist.setVisibility(View.VISIBLE);
                    imgDown.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                    index = 1;
                } else {
                    reclist.setVisibility(View.GONE);
                    imgDown.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                    index = 0;
                }
                break;
            case R.id.rl_zhifubao:
                // Checking one payment row always unchecks the other, so at most one box is
                // checked.
                selectZfb.setChecked(true);
                selectWeixin.setChecked(false);
                break;
            case R.id.rl_weixin:
                selectZfb.setChecked(false);
                selectWeixin.setChecked(true);
                break;
            case R.id.tijiao:
                paymoney();
                break;
        }
    }

    /**
     * Receives the payment result event; on success it opens PaySucessActivity and closes this
     * page, and otherwise it stays here with a toast.
     */
    @Event
    private void zhifuCallBack(EventPayResult result){
        if(result.isSuccess()){
            startActivity(PaySucessActivity.class);
            finish();
        }else {
            ToastUtil.showToast("支付失败");
        }

    }

    private void paymoney() {
        Request request = Request.obtain("GET", "/order/bicycle");
        request.put("ticket", UserManager.getInstance().getTicket());
        // A value of 0 means no coupon was chosen, so the parameter is left out.
        if (userCouponId>0){
            request.put("userCouponId", userCouponId);
        }
        request.put("orderId", orderId);
        // The payment type sent is fixed at "wxapp", whichever row is checked.
        request.put("payType", "wxapp"); //支付方式：微信支付
        net(request);
        request.setListener(new SimpleListener<Response<WeiXinOrderBean>>() {
            @Override
            public void onResponseListener(Request r, Response<WeiXinOrderBean> result) {
                // An error reply carries no data, only its message.
                if (result.data == null) {
                    ToastUtil.showToast(result.msg);
                    return;
                }
                weiXinOrderBean = result.data;
                // Hands the server's signed fields one by one to the WeChat payment call; the
                // result arrives later through zhifuCallBack.
                ThirdPartyUtils.getInstance(ConfirmPayMoneyActivity.this).payByWechat(result.data.appid,result.data.partnerid,
                        result.data.prepayid,result.data.timestamp,result.data.packageX,result.data.noncestr,result.data.sign);
            }
        });
    }
}
