package com.o2o.hkday;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.Tools.NumberFormat;
import com.o2o.hkday.Tools.PicUtil;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Items;
import com.o2o.hkday.model.OrderCreate;
import com.o2o.hkday.model.TownGasQuestion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Payment screen for a single event. It collects the customer's name and telephone. For the
 * towngas step it downloads the vendor's questionnaire and needs two photos, uploaded before
 * payment, unless the user skips the photos.
 */
public class SingleEventPaymentActivity extends BaseActivity{
    private EditText name;
    private EditText telephone;
    private boolean name_ok=false;
    private boolean phone_ok=false;

    TownGasQuestion townGasQuestion;
    ScrollView towngas_CartLay;
    ImageView towngas_Image1;
    ImageView towngas_Image2;
    Button towngas_view;
    Button skipphoto;
    private Button continues;

    private ProgressDialog progress;
    ProgressDialog progress2;

    /**
     * Must be filled by the caller before the towngas step or any getCashPrice call.
     */
    public static List<Items> mItem;
    private File mPhoto1;
    private File mPhoto2;
    boolean hasPhoto1=false;
    boolean hasPhoto2=false;
    boolean isLongClick1=false;
    boolean isLongClick2=false;
    String[] images=new String[2];
    private static Uri photo_uri;

    private int enquiry_step = -1;
    private void initTownGasLayout(){
        enquiry_step = 1;
        towngas_CartLay.setVisibility(ScrollView.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the first item's vendor is used, so mItem must hold at least one item.
        showTownGasStep(mItem.get(0).get_vendor_id());
        continues.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(hasPhoto1&&hasPhoto2) {
                    // A new handler is built on each tap, on the UI thread, so handleMessage can
                    // touch dialogs and toasts.
                    uploadHandler=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            progress2.dismiss();
                            // Only an obj equal to "uploadsuccess" leads on to payment. Any other
                            // message, including a failure, dismisses the dialog and shows the
                            // network toast.
                            if(msg.obj=="uploadsuccess") {
                                confirmToPay();
                            }
                            else{
                                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.networkfailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // The dialog is assigned before the thread starts because handleMessage
                    // dismisses progress2. A result arriving before this assignment would find no
                    // dialog to dismiss.
                    progress2 = ProgressDialog.show(SingleEventPaymentActivity.this, null, getString(R.string.uploadingphoto));
                    uploadPhotoThread=new Thread(uploadphotothread);
                    uploadPhotoThread.start();
                    progress2.setCancelable(true);
                    progress2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            uploadPhotoThread.interrupt();
                            // Swapping in a plain Handler means any message later sent through
                            // uploadHandler reaches a handler that ignores it, so a cancelled
                            // upload neither opens payment nor shows the failure toast.
                            uploadHandler=new Handler();
                        }
                    });
                }
                else{
                    Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.pleaseupload2photos), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void downLoadQuestions(String vendor_id){
        String question_url = Url.getQuestionnaireUrl()+vendor_id;
        HkdayRestClient.get(question_url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progress.dismiss();
                // Any exception, from UTF-8 decoding, Gson parsing or building the views, ends in
                // the same toast as a network failure.
                try {
                    String res = new String(bytes, "UTF-8");
                    Gson g = new Gson();
                    townGasQuestion = g.fromJson(res, TownGasQuestion.class);
                    showQuestions();
                } catch (Exception e) {
                    Log.e("questionnaire", e.toString());
                    Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progress.dismiss();
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.getquestionfailed), Toast.LENGTH_SHORT).show();
            }
        });
    }
    Thread uploadPhotoThread;
    Handler uploadHandler;
    /**
     * Each entry in images is a content URI when content is true, otherwise a file path. On a
     * "success" reply, slot i of the field is overwritten with the server's msg value. Any other
     * result throws at that image, so earlier slots keep their server values and the product is
     * left unchanged.
     */
    public void uploadPhoto(String[] images,boolean content) throws Exception {
        for (int i = 0; i < images.length; i++) {
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            if(content){
                getBitmapFromContentUri(Uri.parse(images[i]))
                        .compress(Bitmap.CompressFormat.JPEG,25,out);
            }
            else {
                // decodeFile returns null for an unreadable or non-image file. The compress call
                // then throws, and the exception leaves uploadPhoto.
                Bitmap bitmap = BitmapFactory.decodeFile(images[i]);
                bitmap.compress(Bitmap.CompressFormat.JPEG,25,out);
            }

            out.flush();
            out.close();
            byte[] bytes=out.toByteArray();
            // DEFAULT flags wrap the Base64 text into lines. The server receives it as the form
            // field "image".
            byte[] baseStringBytes= Base64.encode(bytes, Base64.DEFAULT);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("image", new String(baseStringBytes)));
            MyHttpClient httpClient = new MyHttpClient();
            String ret = httpClient.executeRequest(Url.getUploadTowngasImageUrl(), nvps);
            JSONObject jsonObject = new JSONObject(ret);
            if ("success".equals(jsonObject.getString("result"))) {
                this.images[i] = jsonObject.getString("msg");
            } else {
                throw new IOException("failed");
            }
        }

        // Only the first product of the first vendor gets the uploaded images.
        OrderCreate.Vendors.Products useQuestionProduct = CartSimplifyActivity.orderCreate.getVendors()
                .get(0).getProducts().get(0);
        useQuestionProduct.setImages(this.images);
    }

    private void showQuestions(){
        if(townGasQuestion!=null) {
            ((ViewGroup) findViewById(R.id.questionlay)).removeAllViews();
            // The container is cleared first, so showing the questions again replaces them rather
            // than adding a second set. A question with no options still gets a row, but no answer
            // is recorded for it.
            for (int i = 0; i < townGasQuestion.getQuestions().size(); i++) {
                final int finalI = i;
                LayoutInflater layoutInflater = getLayoutInflater();
                View question_lay = layoutInflater.inflate(R.layout.towngasquestionmodel,
                        (ViewGroup) findViewById(R.id.questionlay), false);
                ((TextView) question_lay.findViewById(R.id.questionname)).setText(
                        townGasQuestion.getQuestions().get(i).getName());
                RadioGroup radioGroup = (RadioGroup) question_lay.findViewById(R.id.question1radio);
                for (int j = 0; j < townGasQuestion.getQuestions().get(i).getOption().size(); j++) {
                    final RadioButton addButton = new RadioButton(this);
                    addButton.setText(townGasQuestion.getQuestions().get(i).getOption().get(j).getOption_name());
                    addButton.setBackgroundResource(R.drawable.rounded_corner_white_grey_button);
                    addButton.setTextColor(getResources().getColorStateList(R.color.text_grey_white));
                    addButton.setPadding(DensityUtil.dip2px(this, 10),DensityUtil.dip2px(this, 5),
                            DensityUtil.dip2px(this, 10),DensityUtil.dip2px(this, 5));
                    // An empty StateListDrawable hides the radio circle, so only the rounded
                    // background shows the checked state.
                    addButton.setButtonDrawable(new StateListDrawable());
                    radioGroup.addView(addButton);
                    final int finalJ = j;
                    // An answer is written under the question id into every product of the vendor
                    // whose id matches the question's vendor id. Products of other vendors are
                    // untouched.
                    addButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                for (OrderCreate.Vendors vendors : CartSimplifyActivity.orderCreate.getVendors()) {
                                    if (vendors.getVendor_id().equals(townGasQuestion.getQuestions().get(finalI).getVendor_id())){
                                        for (OrderCreate.Vendors.Products products : vendors.getProducts()) {
                                            products.getQuestions().put(townGasQuestion.getQuestions().get(finalI).getQuestion_id(),
                                                    townGasQuestion.getQuestions().get(finalI).getOption().get(finalJ).getQuestion_option_value_id());
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // This runs after the listener is attached, so the first option is recorded as
                    // the default answer without a tap.
                    if (j==0){
                        addButton.setChecked(true);
                    }
                }
                ((ViewGroup) findViewById(R.id.questionlay)).addView(question_lay);
            }
        }
    }
    /**
     * Returns false and sets nothing up when vendor_id is null. Otherwise the progress dialog
     * shown here is dismissed by both download outcomes.
     */
    private boolean showTownGasStep(String vendor_id) {
        if (vendor_id == null) {
            return false;
        }
        towngas_CartLay.setVisibility(ScrollView.VISIBLE);
        progress.show();
        downLoadQuestions(vendor_id);
        towngas_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                seeSampleImage(townGasQuestion.getSample_image());
            }
        });
        skipphoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmToPay();
            }
        });
        // Slot 1 uses suffix 999 and slot 2 uses 998. The same number is the file name suffix
        // written by the camera and the request code passed to takePhoto. A file left from an
        // earlier visit marks the slot as already filled.
        final String f1= Environment.getExternalStorageDirectory() +
                "/" +AppApplication.localTempImgDir+ "/" +AppApplication.localTempImgFileName+999+".jpg";
        mPhoto1 = new File(f1);
        if(mPhoto1.exists()){
            setTownGasBitmap(f1,towngas_Image1);
            hasPhoto1=true;
        }
        final String f2= Environment.getExternalStorageDirectory() +
                "/" +AppApplication.localTempImgDir+ "/" +AppApplication.localTempImgFileName+998+".jpg";
        mPhoto2 = new File(f2);
        if(mPhoto2.exists()){
            setTownGasBitmap(f2,towngas_Image2);
            hasPhoto2=true;
        }
        towngas_Image1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView)view,-50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView)view,0);
                        // Same rule as image 2: a long press that retook the photo suppresses this
                        // UP's view-or-take action.
                        if(!isLongClick1) {
                            if(hasPhoto1) {
                                seeImage(Environment.getExternalStorageDirectory() +
                                        "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + 999 + ".jpg");
                            } else {
                                takePhoto(999);
                            }
                        }
                        isLongClick1 = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView)view,0);
                        break;
                }
                return true;
            }
        });
        towngas_Image2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Returning false on ACTION_DOWN passes the press on to the view's own
                    // handling, which detects the long press. Returning true afterwards keeps UP
                    // and CANCEL here.
                    case MotionEvent.ACTION_DOWN:
                        PicUtil.changeLight((ImageView)view,-50);
                        return false;
                    case MotionEvent.ACTION_UP:
                        PicUtil.changeLight((ImageView)view,0);
                        // After a long press has already reopened the chooser, the following UP
                        // must not also open the viewer. UP always clears the flag for the next
                        // touch.
                        if(!isLongClick2) {
                            if(hasPhoto2) {
                                seeImage(Environment.getExternalStorageDirectory() +
                                        "/" + AppApplication.localTempImgDir + "/" + AppApplication.localTempImgFileName + 998 + ".jpg");
                            } else {
                                takePhoto(998);
                            }
                        }
                        isLongClick2=false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        PicUtil.changeLight((ImageView)view,0);
                        break;
                }
                return true;
            }
        });
        // A long press acts only on a filled slot. An empty slot is handled by the ACTION_UP
        // branch instead.
        towngas_Image1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(hasPhoto1) {
                    takePhoto(999);
                    isLongClick1=true;
                }
                return true;
            }
        });
        towngas_Image2.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(hasPhoto2) {
                    takePhoto(998);
                    isLongClick2=true;
                }
                return true;
            }
        });
        return true;
    }
    private void seeSampleImage(String[] urls){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                TownGasSampleImageActivity.class);
        intent.putExtra("urls", urls);
        startActivity(intent);
    }
    private void seeImage(String uri){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                ImageViewTouchActivity.class);
        intent.putExtra("uri", uri);
        startActivity(intent);
    }
    /**
     * Content URIs go under the "content_uri" extra and file paths under "uri".
     */
    private void seeImage(String uri,boolean content){
        Intent intent = new Intent(SingleEventPaymentActivity.this,
                ImageViewTouchActivity.class);
        if(content)
            intent.putExtra("content_uri", uri);
        else
            intent.putExtra("uri", uri);
        startActivity(intent);
    }
    private void takePhoto(final int requestcode){
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoFromCamera(requestcode);
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoFromGallery(requestcode);
            }
        };
        AppApplication.dialogtwoChoose(SingleEventPaymentActivity.this,
                getString(R.string.pleaseselectphotoway),
                getString(R.string.photofromcamera),
                getString(R.string.photofromgallery),
                listener1,
                listener2,
                true);
    }
    private void takePhotoFromGallery(int requestcode){
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + AppApplication.localTempImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Without permission only the request is made, and the user has to tap again once it is
        // granted.
        if (hasReadExternalStoragePermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestcode);
        }else {
            requestReadExternalStoragePermission(Request_ResultCode.READ_EXTERNAL_REQUEST_CODE);
        }
    }
    /**
     * 获取来自应用内部方式拍照
     */
    private void takePhotoFromCamera (int requestcode){
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            try {
                if (hasCameraPermission()) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + AppApplication.localTempImgDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo to the same path that showTownGasStep
                    // checks, named with requestcode. photo_uri is static and is overwritten by
                    // each capture.
                    File f=new File(file, AppApplication.localTempImgFileName+requestcode+".jpg");
                    Uri u=Uri.fromFile(f);
                    photo_uri=u;
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, requestcode);
                }else {
                    requestCameraPermission(Request_ResultCode.CAMERA_REQUEST_CODE);
                }
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
            }
        } else {
            //TOAST SD card not support;
            Toast.makeText(SingleEventPaymentActivity.this, getString(R.string.noSDcard), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 接收onRequestPermissionsResult回调获得权限申请结果
     * @param requestCode 标志申请行为,
     * @param permissions 申请的权限，String数组
     * @param grantResults 权限申请结果将以int数组的形式返回基于权限返回是否通过的Interger值
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults){
        if (requestCode == Request_ResultCode.GALLERY_REQUEST_CODE) {
            // Only a denial gets a response, and it is a dialog. A grant, or an empty result from
            // a cancelled request, does nothing here.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.operationfailed),
                        getString(R.string.ok));
            }
        }else if (requestCode == Request_ResultCode.CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppApplication.dialogoneChoose(SingleEventPaymentActivity.this, getString(R.string.operationfailed),
                        getString(R.string.ok));
            }
        }
    }
    /**
     * 获取购物车商品真实支付金额
     */
    private String getCashPrice(int k) {
        if(CartSimplifyActivity.promotionCode!=null) {
            for(int i=0;i<CartSimplifyActivity.promotionCode.length;i++){
                if(CartSimplifyActivity.promotionCode[i].getProduct_id().equals(mItem.get(k).get_product_id()) ){
                    if(CartSimplifyActivity.promotionCode[i].getDiscount_percent()==null
                            ||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("null")
                            ||CartSimplifyActivity.promotionCode[i].getDiscount_percent().equals("0")
                            ){
                        break;
                    }
                    float cashPrice = NumberFormat.convertPriceStringToFloat(mItem.get(k)
                            .getCash_price()) + NumberFormat.convertPriceStringToFloat(mItem.get(k)
                            .getPay_price_temp()) - NumberFormat.convertPriceStringToFloat(mItem
                            .get(k).get_price());
                    float discount=Float.parseFloat(CartSimplifyActivity.promotionCode[i].getDiscount_percent().
                            replace("$","").replace(",",""));
                    // For example, cash_price 100, pay_price_temp 50 and price 30 give 120. A
                    // discount of "10" then gives 108, returned as "108.0". A discount that is
                    // still not numeric after removing "$" and "," throws NumberFormatException.
                    cashPrice=(100-discount)*cashPrice/100;
                    return Float.toString(cashPrice);
                }
            }
        }
        float cashPrice = NumberFormat.convertPriceStringToFloat(mItem.get(k).getCash_price()) + NumberFormat.convertPriceStringToFloat(mItem.get(k).getPay_price()) - NumberFormat.convertPriceStringToFloat(mItem.get(k).get_price());
        return Float.toString(cashPrice);
    }

    /**
     * 客户信息输入渲染
     */
    private void customerInfo() {
        ((LinearLayout)findViewById(R.id.customer_info_layout)).setVisibility(LinearLayout.VISIBLE);
        name = (EditText) findViewById(R.id.name);
        telephone = (EditText) findViewById(R.id.telephone);
        CheckBox address_checkbox = (CheckBox)findViewById(R.id.address_checkbox);
        // The listener is attached before the setChecked calls below, so those calls also update
        // isAddressChecked.
        address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                CartSimplifyActivity.isAddressChecked=b;
            }
        });
        // The watchers are attached before the fields are prefilled below. Prefilled values
        // therefore also set name_ok and phone_ok and reach the order.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name_ok = !editable.toString().isEmpty();
                CartSimplifyActivity.customer_name = editable.toString();
                CartSimplifyActivity.orderCreate.setCustomer_name(editable.toString());
            }
        });
        // When logged in, UserActivity.usermsg must hold at least one entry.
        if(AppApplication.isHasLogin()){
            name.setText(UserActivity.usermsg.get(0).getFirstname());
        }
        telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone_ok = !editable.toString().isEmpty();
                CartSimplifyActivity.customer_telephone = editable.toString();
                CartSimplifyActivity.orderCreate.setCustomer_telephone(editable.toString());
            }
        });
        if(AppApplication.isHasLogin()){
            telephone.setText(UserActivity.usermsg.get(0).getTelephone());
        }
        LinearLayout checkbox_layout = (LinearLayout)findViewById(R.id.checkbox_layout);
        // A profile missing its first name or telephone hides the choice and forces the checkbox
        // on. Otherwise the earlier choice is restored.
        if (UserActivity.usermsg!=null&&UserActivity.usermsg.size()>0&&( TextUtils.isEmpty(UserActivity.usermsg.get(0).getFirstname())
                || TextUtils.isEmpty(UserActivity.usermsg.get(0).getTelephone()))) {
            checkbox_layout.setVisibility(LinearLayout.GONE);
            address_checkbox.setChecked(true);
            CartSimplifyActivity.isAddressChecked = true;
        } else {
            address_checkbox.setChecked(CartSimplifyActivity.isAddressChecked);
            checkbox_layout.setVisibility(LinearLayout.VISIBLE);
        }
    }

}
