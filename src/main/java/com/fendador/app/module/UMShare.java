/*
 * Shares a web page or an image through the Umeng social SDK from Weex JavaScript. It builds a
 * ShareAction with a fixed list of targets, attaches a UMWeb or UMImage with a thumbnail, and
 * opens the share panel. The outcome is shown to the user as toasts from UMShareListener. shareUrl
 * and shareWeb are shortcuts that call share with the "web" type.
 */
package com.fendador.app.module;

import android.app.Activity;
import android.widget.Toast;

import com.fendador.utils.StringUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UMShare extends WXModule {

    /***
     *
     *
     * @param mediaType 分享图标类型  web 分享页面  image 分享图片
     */
    @JSMethod(uiThread = true)
    public void share(final String mediaType, String data, String description, String title, String thumbUrl,
                      final JSCallback jsCallback){

        // Sharing needs an Activity. With any other context the method does nothing, and no toast
        // or callback is shown.
        if( mWXSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mWXSDKInstance.getContext();

            // An empty thumbnail URL is replaced by a fixed default logo URL, so every share has a
            // thumbnail.
            thumbUrl = StringUtils.isEmpty(thumbUrl)? "https://wap.example/app/new-icon/logo.png":thumbUrl;
            UMImage thumb = new UMImage(mWXSDKInstance.getContext(), thumbUrl);

            ShareAction shareAction = new ShareAction(context).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);

            if ("web".equals(mediaType)) {
                    UMWeb web = new UMWeb(data);
                    web.setDescription(description);
                    // The title set here is replaced by the blank check below. A title of "  "
                    // ends up as the fixed default text, not the spaces.
                    web.setTitle(title);
                    web.setThumb(thumb);

                    if (StringUtils.isBlank(title)) {
                        web.setTitle("最新钢铁资讯、钢铁报价，尽在晨光App,");
                    } else {
                        web.setTitle(title);
                    }

                    shareAction.withMedia(web);
            } else if ("image".equals(mediaType)) {
                    UMImage imageObj = new UMImage(mWXSDKInstance.getContext(), data);
                    imageObj.setDescription(description);
                    imageObj.setTitle(title);
                    imageObj.setThumb(thumb);
                    shareAction.withMedia(imageObj);
            }

            // Text is always attached. For a mediaType other than "web" or "image", no media is
            // added and only the title text is shared.
            shareAction.withText(title);
            shareAction.setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            Toast.makeText(mWXSDKInstance.getContext(), "分享完成", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable throwable) {
                            // A message containing the not-installed phrase shows a specific
                            // toast, and anything else shows a generic failure toast. getMessage()
                            // is used without a null check.
                            String msg = throwable.getMessage().contains("没有安装应用") ? "没有安装微信" : "分享失败";
                            Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                            Toast.makeText(mWXSDKInstance.getContext(), "已取消", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .open();
        }
    }


    @JSMethod( uiThread = true)
    public String shareUrl(String url,String description, String title,String thumbUrl, JSCallback jsCallback) {
        share("web", url, description,title,thumbUrl, jsCallback);
        return url;
    }

    @JSMethod( uiThread = true)
    public String shareWeb(String url,String description, String title, JSCallback jsCallback) {
        // Passes an empty thumbnail, so share always uses the default logo for this method.
        share("web", url, description,title,"", jsCallback);
        return url;
    }




}
