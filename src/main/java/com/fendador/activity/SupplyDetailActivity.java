/*
 * Detail screen for one supply or demand listing. onCreate reads type, catalogId and catalogName
 * from the intent extras. onStart sets up the title bar, using a default title when the name is
 * null or empty, and calls initData on every start, so the listing is fetched again each time the
 * screen returns to the foreground. getData sends type and id to BaoChunApi.showGQDetail, unwraps
 * the data field of a code-0 response into a PublishEntity, and hands it to setViewData, which
 * fills the fields and loads the picture. The progress dialog opened before the request is closed
 * on the failure paths and at the end of setViewData.
 */
package com.fendador.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.PublishEntity;
import com.fendador.utils.AppUtils;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.LogUtil;
import com.fendador.utils.ScreenUtils;
import com.fendador.utils.StringUtils;
import com.fendador.utils.SystemTool;
import com.fendador.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

public class SupplyDetailActivity extends BaseActivity{
    /**
     * type and id are only sent to the request; title only labels the title bar.
     */
    private String type;
    private String id;
    private String title;

    private TextView detail_title;//标题
    private TextView detail_tag;//供求标签
    private TextView detail_time;//发表时间
    private TextView detail_price;//价格
    private TextView detail_catalog;//所属类目
    private TextView detail_contacts;//联系人
    private TextView detail_contactWay;//联系方式

    private TextView detail_caizhi;//材质
    private TextView detail_spec;//规格型号
    private TextView detail_addr;//送货地址
    private TextView detail_chandi;//产地
    private TextView detail_priceHan;//含税&未含税
    private TextView detail_count;//数量
    private TextView detail_countUnit;//计量单位
    private TextView detail_effective;//有效日期

    private ImageView img;
    /**
     * Filled by setViewData; a tap on the contact field before the data arrives passes null to
     * callPhone.
     */
    private String telNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_publish_detail);
        initViews();
        // Without extras the three fields stay null and the request is sent with null type and id.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            type = bundle.getString("type");
            id = bundle.getString("catalogId");
            title = bundle.getString("catalogName");


        }
        setListener();
    }

    @Override
    public void initViews() {
        super.initViews();
        detail_title = (TextView) findViewById(R.id.publish_detail_title);
        detail_tag = (TextView) findViewById(R.id.publish_detail_tag);
        detail_time =(TextView) findViewById(R.id.publish_detail_time);
        detail_price = (TextView) findViewById(R.id.publish_detail_price);
        detail_catalog = (TextView) findViewById(R.id.publish_detail_catalog);
        detail_contacts = (TextView) findViewById(R.id.publish_detail_contacts);
        detail_contactWay = (TextView) findViewById(R.id.publish_detail_contactWay);

        detail_caizhi = (TextView) findViewById(R.id.publish_detail_caizhi);
        detail_spec = (TextView) findViewById(R.id.publish_detail_model);
        detail_addr = (TextView) findViewById(R.id.publish_detail_address);
        detail_chandi = (TextView) findViewById(R.id.publish_detail_chandi);
        detail_priceHan= (TextView) findViewById(R.id.publish_detail_priceHan);
        detail_count = (TextView) findViewById(R.id.publish_detail_count);
        detail_countUnit = (TextView) findViewById(R.id.publish_detail_countUnit);
        detail_effective =(TextView) findViewById(R.id.publish_detail_effective);

        img = (ImageView) findViewById(R.id.publish_detail_imageView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TitleBar titleBar = (TitleBar) findViewById(R.id.publish_detail_titleBar);
        titleBar.showBackBtn( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(titleBar != null){
            // An empty or missing catalog name falls back to the generic details title.
            if(title == null || "".equals(title)){
                title ="内容详情";
            }
            titleBar.showLeftStr(title, getResources().getColor(R.color.white),18,0,null);
        }
        // Called from onStart, not onCreate, so each return to this screen reloads the listing.
        initData();
    }

    private void setListener(){
        detail_contactWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemTool.callPhone(SupplyDetailActivity.this,telNumber);
            }
        });
    }
    @Override
    public void initData() {
        super.initData();
        // Offline, no dialog is opened and only a toast is shown.
        if (AppUtils.checkNetWork()) {
            getData();
        } else {
            showMyToast(R.string.tips_network_not_connected);
        }

    }

    /**
     * 获得数据
     */
    private void getData() {
        try {
            openProgressDialog("正在获取...", false);
            BaoChunApi.showGQDetail(type, id,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responsbody) {
                    LogUtil.e(TAG, "onSuccess:type: " + type+"  id:"+id +" data:"+ new String(responsbody));
                    JSONObject jsonObject = JSON.parseObject(new String(responsbody));
                    int code = jsonObject.getIntValue("code");
                    if (code == 0) {
                        // The data field is read back as a JSON string and parsed a second time
                        // into PublishEntity.
                        String datas = jsonObject.getString("data");
                        PublishEntity publishEntity = JSON.parseObject(datas, PublishEntity.class);
                        if(publishEntity == null) {
                            // The null Throwable is harmless because onFailure only closes the
                            // dialog and shows the fixed load-failed toast.
                            onFailure(statusCode, headers, responsbody, null);
                            return;
                        }
                        setViewData(publishEntity);
                    } else {
                        // A non-zero code shows the server's message instead of the generic
                        // load-failed text.
                        closeProgressDialog();
                        String message = jsonObject.getString("message");
                        showMyToast(message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                    closeProgressDialog();
                    AppUtils.showMyToast(SupplyDetailActivity.this,R.string.tips_load_failed);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; the callbacks run later
            // and are not covered by this catch.
            e.printStackTrace();
            closeProgressDialog();
            AppUtils.showMyToast(SupplyDetailActivity.this,R.string.tips_load_failed);
        }
    }

    /**
     * 设置界面数据
     * @param publishEntity
     */
    protected void setViewData(PublishEntity publishEntity){

        detail_title.setText(publishEntity.getProName());
        detail_contacts.setText(publishEntity.getContactPerson());
        telNumber = publishEntity.getTel();
        detail_contactWay.setText(publishEntity.getTel());
        detail_catalog.setText(publishEntity.getCatalogName());
        //价格
        String price = publishEntity.getPrice();
        // An empty price is shown as zero, so "" becomes "￥0" while "12.5" becomes "￥12.5".
        if("".equals(price)){
            price = "0";
        }
        detail_price.setText("￥"+price);

        // Any type other than "gong" is labelled as a purchase request.
        if(publishEntity.getType().equals("gong")){//供应
            //标签
            detail_tag.setBackgroundResource(R.drawable.u654);
            detail_tag.setText("供应");
        }else{//求购
            //标签
            detail_tag.setBackgroundResource(R.drawable.u655);
            detail_tag.setText("求购");
        }

        //时间
        detail_time.setText(publishEntity.getAddTime());
        //材质、规格
        detail_caizhi.setText(publishEntity.getCaizhi());
        detail_addr.setText(publishEntity.getAddr());
        detail_chandi.setText(publishEntity.getChandi());
        detail_spec.setText(publishEntity.getSpec());
        detail_effective.setText(publishEntity.getEffective());
        // Only "1" sets the text; any other value leaves the label as the layout defines it.
        if(publishEntity.getPriceHan().equals("1")){//含税
            detail_priceHan.setText("含税");
        }
        detail_count.setText(publishEntity.getCount());

        detail_countUnit.setText(publishEntity.getCountUnit());
        //图片
        String imgUrl = publishEntity.getPicFile();
        // The title turns white and the image is sized and loaded only when a picture URL is
        // present.
        if(!StringUtils.isEmpty(imgUrl)){
            detail_title.setTextColor(Color.WHITE);
            //设置图片宽度
            int width = ScreenUtils.getScreenWidth(this);
            // Integer division runs before the multiply: width 1080 gives 216 * 3 = 648, and width
            // 1079 gives 215 * 3 = 645.
            int height = width / 5 * 3;
            // The new layout params replace the image view's own, making it full screen width at
            // the computed height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(imgUrl, img, ImageOptions.getOptions());
        }
        // On the success path the dialog closes only after every field has been set.
        closeProgressDialog();
    }


}
