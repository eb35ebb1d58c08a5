/*
 * Shows the account login dialog, fills it from saved account history, and runs either a password
 * login or a one-tap device login that reuses a stored device account or registers a new one.
 * Button clicks send requests through the user manager of SDKGamesManager. The fragment registers
 * itself as the SDK listener in onCreate, so replies arrive in onFinished or onFault, which turn
 * them into Message codes posted to the main-thread handler. The handler closes the loading
 * spinner, reports success or failure to the game's login callback, and schedules a follow-up
 * verification check.
 */
package com.landeza.sdk.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvario.sdk.manager.AuthManager;
import com.landeza.sdk.adapter.LoginPopAdpter;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.callbacK.IDispatcherCallback;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.Cache;
import com.landeza.sdk.utils.DeviceUtil;
import com.landeza.sdk.utils.RandomUtil;
import com.landeza.sdk.utils.encrypt.CryptogramUtil;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.http.NetWorkUtils;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.ResourceUtil;
import com.landeza.sdk.utils.string.StringUtil;
import com.landeza.sdk.utils.userinfo.UserUtil;
import com.landeza.sdk.widget.AlertDialog;
import com.landeza.sdk.widget.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面, 快速登录时根据是否有已存密码来判断登录或者设备注册
 */
public class LoginDialog extends DialogFragment implements LoginPopAdpter.PopWindowCallback, IDispatcherCallback{
    public static final String TAG = "LoginDialog";
    /**
     * Host activity captured in onCreate and used as the context for every resource lookup, toast
     * and manager call, so it must be set before onCreateView runs.
     */
    private Activity instance;
    private EditText vLoginUserNameEt;
    private EditText vLoginPasswordEt;
    private RelativeLayout vPopAcountIb;
    /**
     * Saved accounts in display order, newest first after initData; the dropdown adapter is built
     * on this same list, so removals in selectItem show up in the popup after
     * notifyDataSetChanged.
     */
    private List<UserInfoBean> mUserHistorys = new ArrayList<UserInfoBean>();
    private LoginPopAdpter mDropDownAdapter;
    private PopupWindow vPopView;
    /**
     * Plain-text password of the latest attempt; it is kept because onFinished RSA-encrypts it
     * into the stored user info, so it must be set before any login or register request is sent.
     */
    private String mPassword;
    /**
     * Set by onFinished on a successful reply and read by the handler's success and verification
     * cases and by the delayed database write.
     */
    private UserInfoBean userInfoBean;
    /**
     * Created lazily on first use and then reused, so only its text changes between calls.
     */
    private FlippingLoadingDialog mLoadingDialog;


    private static final int RC_SIGN_IN = 9003;


    /**
     * Attaches an empty argument bundle; nothing else is configured here.
     */
    public static LoginDialog newInstance() {
        LoginDialog frag = new LoginDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because setStyle and every later call resolve resources through this
        // activity.
        instance = getActivity();
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(instance, "dialog"));
        // Makes this fragment the receiver of onFinished and onFault for the requests it sends.
        SDKGamesManager.addSDKListener(this);
        SDKGamesManager.getInstance().dismissFloat();
        SDKGamesManager.getInstance().getDataAnalysis().onOpenLogin(instance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only while this dialog is still the registered listener, so a listener
        // registered later by another screen is not removed.
        if (SDKGamesManager.sdkCallbacks == this) {
            SDKGamesManager.removeSDKListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime; initView must run before initData because
        // initData writes into the views that initView finds.
        View root = inflater.inflate(ResourceUtil.getLayoutId(instance, "zy_login_activity"), container, false);
        initView(root);
        initData();
        return root;
    }

    /**
     * 初始化登录界面
     *
     * @param root
     */
    private void initView(View root) {
        TextView vTitleTv = (TextView) root.findViewById(ResourceUtil.getId(instance, "zy_tv_title"));
        vTitleTv.setText(instance.getString(ResourceUtil.getStringId(instance,"ui_login_account")));
        vLoginUserNameEt = (EditText) root.findViewById(ResourceUtil.getId(instance, "zy_login_username_et"));
        vLoginPasswordEt = (EditText) root.findViewById(ResourceUtil.getId(instance, "zy_login_password_et"));
        TextView registerbutton = (TextView) root.findViewById(ResourceUtil.getId(instance, "btn_phone_regist"));

        root.findViewById(ResourceUtil.getId(instance, "btn_phone_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over to the phone-login flow and closes this dialog.
                DialogManager.getInstance().loginByPhone(instance);
                dismiss();
            }
        });

        /**
         * 输入框内容改变时，密码输入框的内容置空
         */
        vLoginUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including the setText calls in initData and selectItem,
                // which is why those calls set the user name before the password; the reverse
                // order would leave the password empty.
                vLoginPasswordEt.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        vLoginPasswordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    vLoginUserNameEt.getText().toString().trim();
                }
                return false;
            }
        });
        /**
         * 界面跳转到注册界面
         */
        registerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the state-loss variant so the switch to the register dialog still works if
                // the activity has already saved its state.
                dismissAllowingStateLoss();
                DialogManager.getInstance().showRegisterPhoneDialog(instance);
            }
        });
        TextView forgetPwd = (TextView) root.findViewById(ResourceUtil.getId(instance, "zy_btn_forgot_pwd"));
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                DialogManager.getInstance().forgetPwdDialog(instance);
            }
        });
        root.findViewById(ResourceUtil.getId(instance, "zy_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button counts as a cancelled login and tells the game before closing.
                SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                dismiss();
            }
        });
        // This button is hidden at once, so its listener only matters if something shows it again.
        root.findViewById(ResourceUtil.getId(instance, "back_login")).setVisibility(View.GONE);
        root.findViewById(ResourceUtil.getId(instance, "back_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                dismiss();
            }
        });
        // Dropdown toggle; initData hides it when no saved accounts are left.
        vPopAcountIb = (RelativeLayout) root.findViewById(ResourceUtil.getId(instance, "zy_pop_Rl"));
        vPopAcountIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopView();
            }
        });
        //登录按钮事件监听
        Button vLoginBt = (Button) root.findViewById(ResourceUtil.getId(instance, "zy_login_btn"));
        vLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: empty name, name length from 4 to 50, empty
                // password, password shorter than 6, then network. For example, the name "abc" has
                // 3 characters and stops at the length toast before the password is looked at.
                SDKGamesManager.getInstance().getDataAnalysis().onClickLogin(instance);
                final String userName = vLoginUserNameEt.getText().toString().trim();
                mPassword = vLoginPasswordEt.getText().toString().trim();
                if (userName.equals("")) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "ui_bind_account_input_account"), Toast.LENGTH_SHORT).show();
                    return;
                } else if (userName.length() > 50 || userName.length() < 4) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_004_account_length"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mPassword.equals("")) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_003_password_empty"), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mPassword.length() < 6) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_005_password_length"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetWorkUtils.isNetworkConnect(instance)) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_net_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner stays up until the handler receives a reply message.
                showLoadingDialog(getResources().getString(ResourceUtil.getStringId(instance, "zy_account_autologin_now_logining")));
                // Only the MD5 of the password is sent; the plain text stays in mPassword for
                // onFinished.
                SDKGamesManager.getInstance().getUserManager().login(userName, CryptogramUtil.encryptMD5(mPassword), 0);
            }
        });
        //快速登录
        RelativeLayout registBt = (RelativeLayout) root.findViewById(ResourceUtil.getId(instance, "zy_quikly_login"));
        registBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetWorkUtils.isNetworkConnect(instance)) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_net_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a database helper the click does nothing, not even show the spinner.
                if (SDKGamesManager.getInstance().getDbHelper() == null) {
                    return;
                }
                showLoadingDialog(getResources().getString(ResourceUtil.getStringId(instance, "zy_account_autologin_now_logining")));
                // The lookup runs 100 ms later on the handler's main-thread looper, after the
                // spinner has been shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String mDeviceId = DeviceUtil.getDeviceId(instance);
                        if (SDKGamesManager.getInstance().getDbHelper() != null) {
                            // The record key is the MD5 of StringUtil.PRE_PWD plus the device id,
                            // the same key onFinished uses when it stores the account.
                            UserInfoBean bean = SDKGamesManager.getInstance().getDbHelper().query(CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + mDeviceId));
                            // A missing record, or one without a name or password, leads to
                            // registering a fresh account with an empty name and a password from
                            // RandomUtil.genRandomNum(8).
                            if (bean == null || TextUtils.isEmpty(bean.getUserName()) || TextUtils.isEmpty(bean.getUserPassword())) {
                                mPassword = RandomUtil.genRandomNum(8);
                                SDKGamesManager.getInstance().getUserManager().register(2, "", CryptogramUtil.encryptMD5(mPassword), 0, "", "",null);
                                SDKGamesManager.getInstance().getDataAnalysis().onFastRegister(instance);
                            } else {
                                // The stored password is RSA-encrypted, so it is decoded first and
                                // then sent as MD5, as in a normal login.
                                mPassword = RSAUtils.rsaDecode(bean.getUserPassword());
                                SDKGamesManager.getInstance().getUserManager().login(bean.getUserName(), CryptogramUtil.encryptMD5(mPassword), 0);
                            }
                        }
                    }
                }, 100);
            }
        });
        // The hardware back key is treated like the close button, and returning true keeps the
        // dialog from handling it again.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据，获取历史登录信息
     */
    private void initData() {
        // Reads saved accounts as a name-to-encrypted-password map.
        Map<String, String> userList = SharedPreferUtil.getUserList(instance);
        mUserHistorys.clear();
        if (userList != null && userList.size() > 0) {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                    userList.entrySet());
            // Starting the iterator at the end and walking backwards puts the last map entry first
            // in the list.
            ListIterator<Map.Entry<String, String>> listIterator = list
                    .listIterator(userList.size());
            while (listIterator.hasPrevious()) {
                Map.Entry<String, String> entry = listIterator.previous();
                UserInfoBean bean = new UserInfoBean();
                bean.setUserName(entry.getKey());
                bean.setUserPassword(entry.getValue());
                // 只保留能解密且解密后长度不为32的记录
                String decode = RSAUtils.rsaDecode(entry.getValue());
                if (decode != null && decode.length() != 32) {
                    mUserHistorys.add(bean);
                }
            }
        }
        if (mUserHistorys != null && mUserHistorys.size() > 0) {
            // The first kept entry is prefilled; the password is set after the name because the
            // name watcher clears the password.
            vLoginUserNameEt.setText(mUserHistorys.get(0).getUserName());
            vLoginUserNameEt.setSelection(0);
            // The password field shows the decoded password, so a saved account can log in with a
            // single tap.
            vLoginPasswordEt.setText(RSAUtils.rsaDecode(mUserHistorys.get(0).getUserPassword()));
            vPopAcountIb.setVisibility(View.VISIBLE);
        } else {
            vPopAcountIb.setVisibility(View.GONE);
        }
    }

    /**
     * 添加弹窗的布局
     */
    private void initPopView() {
        // A new adapter and popup are built on every click, both backed by the shared history
        // list.
        mDropDownAdapter = new LoginPopAdpter(instance, mUserHistorys);
        mDropDownAdapter.setPopWindowCallback(this);
        ListView mListView = new ListView(instance);
        mListView.setCacheColorHint(0);

        mListView.setDivider(instance.getResources().getDrawable(ResourceUtil.getDrawableId(instance,"zy_divide_line")));  // 设置分割线的颜色
        mListView.setBackgroundResource(ResourceUtil.getDrawableId(instance, "bottom_conner")); // 设置背景图
        mListView.setAdapter(mDropDownAdapter);  //设置适配器
        // The popup is as wide as the name field and takes focus, so a touch outside closes it.
        vPopView = new PopupWindow(mListView, vLoginUserNameEt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        vPopView.setFocusable(true);
        vPopView.setOutsideTouchable(true);

        vPopView.setBackgroundDrawable(instance.getResources().getDrawable(
                ResourceUtil.getColorId(instance, "cg_gamesdk_white")));
        // Shown under the name field, moved up by 10 pixels.
        vPopView.showAsDropDown(vLoginUserNameEt, 0, -10);
    }

    @Override
    public void selectItem(final int position, int type) {
        // Closes the popup first in both cases; type 0 means the row was picked, any other type
        // means delete was asked for.
        vPopView.dismiss();
        if (type == 0) {
            UserInfoBean userInfo = mUserHistorys.get(position);
            // Name before password, because setting the name clears the password field.
            vLoginUserNameEt.setText(userInfo.getUserName());
            vLoginPasswordEt.setText(RSAUtils.rsaDecode(userInfo.getUserPassword()));
        } else {
            // Deletion needs confirmation; the message puts the account name in brackets between
            // two string resources.
            new AlertDialog(instance).builder().setTitle(instance.getString(ResourceUtil.getStringId(instance,"hint_hint")))
                    .setMsg(instance.getString(ResourceUtil.getStringId(instance,"details_delete_user_1"))+"【"+mUserHistorys.get(position).getUserName()+"】"
                            +instance.getString(ResourceUtil.getStringId(instance,"details_delete_user_2")))
                    .setPositiveButton(instance.getString(ResourceUtil.getStringId(instance,"alert_button_yes")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 删除用户
                            SharedPreferUtil.deleteUser(instance, mUserHistorys.get(position));
                            // The entry is removed from shared preferences and then from the list,
                            // using the position captured when the row was tapped.
                            mUserHistorys.remove(position);
                            mDropDownAdapter.notifyDataSetChanged();
                            // With nothing left the fields are cleared and the dropdown toggle is
                            // hidden; otherwise the new first entry is filled in.
                            if (mUserHistorys.size() == 0) {
                                vLoginUserNameEt.setText("");
                                vLoginPasswordEt.setText("");
                                vPopAcountIb.setVisibility(View.GONE);
                            } else {
                                vLoginUserNameEt.setText(mUserHistorys.get(0).getUserName());
                                vLoginPasswordEt.setText(RSAUtils.rsaDecode(mUserHistorys.get(0).getUserPassword()));
                                vPopAcountIb.setVisibility(View.VISIBLE);
                            }
                        }
                    }).setNegativeButton(instance.getString(ResourceUtil.getStringId(instance,"alert_button_no")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }


    @Override
    public void onFinished(int code, String result) {
        Message msg = new Message();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            int errorCode = jsonObject.getInt("code");
            if (errorCode == 200) {
                // Builds the user info with the RSA-encrypted password so it can be saved; a null
                // result is reported as failure with arg1 left at 0.
                userInfoBean = UserUtil.getUserInfo(instance, jsonObject, RSAUtils.rsaEncode(mPassword));
                if (userInfoBean == null) {
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return;
                }
                // Records the login time and adds the account to the saved history before the
                // local database is updated.
                Cache.getInstance(instance).put("loginDate", new Date().getTime());
                SharedPreferUtil.setUserList(instance, userInfoBean);
                // After 100 ms the account is written under the device key: guest accounts (type
                // 0) are always written, with the existence flag passed through, while other types
                // are written only when queryExistUserByAppId returns true.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean unique = SDKGamesManager.getInstance().getDbHelper().queryExistUserByAppId(userInfoBean.getUserId());
                        if (userInfoBean.getUserType() == 0) {
                            SDKGamesManager.getInstance().getDbHelper().insertOrUpdate(CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + DeviceUtil.getDeviceId(instance)), userInfoBean, unique);
                        } else {
                            if (unique) {
                                SDKGamesManager.getInstance().getDbHelper().insertOrUpdate(CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + DeviceUtil.getDeviceId(instance)), userInfoBean, true);
                            }
                        }
                    }
                }, 100);
                // Marks the session as logged in and gives the user to the user manager before the
                // UI is told.
                SDKGamesManager.getInstance().getGameBarManager().setLogin(true);
                SDKGamesManager.getInstance().getUserManager().setUserBean(userInfoBean);
                msg.what = 0;
                // arg1 carries whether the account is a guest (0) or not (1), which the handler
                // uses to pick the toast.
                if (userInfoBean.getUserType() == 0) {
                    msg.arg1 = 0;
                    SDKGamesManager.getInstance().getGameBarManager().setVistor(true);
                    Cache.getInstance(instance).put(userInfoBean.getUserName(),
                            userInfoBean.getUserType() + "");
                } else {
                    msg.arg1 = 1;
                    SDKGamesManager.getInstance().getGameBarManager().setVistor(false);
                }
                // Success is sent 1.5 seconds late, so the spinner stays up during that time.
                handler.sendMessageDelayed(msg,1500);
                SDKGamesManager.getInstance().getDataAnalysis().onLoginSuccess(instance);
            } else {
                msg.what = 1;
                // The server's error code travels in arg1 so StringUtil.ToastHint can turn it into
                // a message.
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
                SDKGamesManager.getInstance().getDataAnalysis().onLoginFail(instance);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed is reported as a failure with arg1 left at 0.
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFault(int code, int resId) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    /**
     * The text given on the first call is used to build the dialog, and later non-null text
     * replaces it.
     */
    protected void showLoadingDialog(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(instance, text);
        }
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Bound to the main looper, so messages posted from request callbacks are handled on the UI
     * thread; each message first closes the spinner.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                case 0:
                    // Without user info there is nothing to report, so the message is dropped.
                    if (userInfoBean == null) {
                        return;
                    }
                    SDKGamesManager.getInstance().getLoginSuccessView().show();
                    // The game gets the session token through its login callback.
                    SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginSuccess(userInfoBean.getToken());
                    SDKGamesManager.getInstance().showFloat();
                    //游客登录提示
                    if(msg.arg1 == 0){
                        Toast.makeText(instance,ResourceUtil.getStringId(instance, "hint_guest_login"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(instance,ResourceUtil.getStringId(instance, "hint_login_normal"), Toast.LENGTH_SHORT).show();
                    }
                    // Verification is checked 1 second later; the handler is a field of this
                    // fragment, so it still receives the message after dismiss below.
                    Message msg1 = new Message();
                    msg1.what = 3;
                    handler.sendMessageDelayed(msg1,1000);//防沉迷验证
                    dismiss();//关闭登录窗口
                    break;
                case 1:
                    // Failure uses the code in arg1, which is the server code or 0 for local
                    // errors.
                    SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginFail();
                    StringUtil.ToastHint(msg.arg1, instance);
                    break;
                case 3:
                   // Checks verification status for the logged-in user id and app key.
                   if(userInfoBean!=null)  AuthManager.getInstance().checkVerifyStatus(instance, userInfoBean.getUserId()+"", userInfoBean.getAppKey());
                break;
                default:
                    // Reached by onFault messages; arg1 is used as a string resource id.
                    Toast.makeText(instance, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
