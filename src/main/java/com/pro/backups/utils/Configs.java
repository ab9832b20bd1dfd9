/*
 * Holds process-wide static state for the app: the current user, per-category lists of loaded
 * items with matching load flags, cloud and local backup file lists, backup file-name prefixes,
 * storage keys and table names. Every field is public and static, so any class can read or replace
 * it. Nothing here synchronizes access or resets the lists.
 */
package com.pro.backups.utils;

import com.pro.backups.bean.AppBean;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.AudioBean;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.FileBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.bean.PicBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.bean.UserBean;
import com.pro.backups.bean.VideoBean;
import com.pro.backups.bean.WeChatQQBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置类
 */
public class Configs {

    /**
     * Null until assigned elsewhere, so code reading it must allow for that.
     */
    public static UserBean userBean;

    //第三方登录 配置参数
    public static final String SP_NAME_FOR_LOGIN = "LOGIN";
    public static final String SP_LOGIN_FIRST_FOR_QQ = "QQ_FIRST";
    public static final String SP_LOGIN_FIRST_FOR_WX = "WX_FIRST";
    public static final String SP_LAST_LOGIN = "LAST_LOGIN";

    /**
     * QQ登录参数
     */
    public static final String AppIDForQQ = "YOUR_QQ_APP_ID";
    public static final String AppSecretForQQ = "YOUR_QQ_APP_SECRET";

    /**
     * 微信登录参数
     */
    public static final String AppIDForWX = "YOUR_WX_APP_ID";
    public static final String AppSecretForWX = "YOUR_WX_APP_SECRET";

    //用于存储联系人、短信
    public static List<ContactBean> contactBeanList = new ArrayList<>();
    /**
     * Each list starts empty and is created once when the class loads; adding to one changes what
     * every reader of that field sees.
     */
    public static List<SmsBean> smsBeanList = new ArrayList<>();
    /**
     * The restore screens append each new call to this list before CallUtils.restoreCall writes it.
     */
    public static List<CallBean> callBeanList = new ArrayList<>();
    public static List<PicBean> picBeanList = new ArrayList<>();
    public static List<FileBean> fileBeanList = new ArrayList<>();
    public static List<AudioBean> audioBeanList = new ArrayList<>();
    public static List<VideoBean> videoBeanList = new ArrayList<>();
    public static List<AppBean> appBeanList = new ArrayList<>();
    public static List<WeChatQQBean> weChatQQBeanList = new ArrayList<>();
    /**
     * weChatBeanList and qqBeanList share the WeChatQQBean type with weChatQQBeanList, so the
     * element type alone does not tell which list an item belongs to.
     */
    public static List<WeChatQQBean> weChatBeanList = new ArrayList<>();
    public static List<WeChatQQBean> qqBeanList = new ArrayList<>();

    /**
     * Each flag starts false and pairs with the list of the same category; this class never sets
     * them.
     */
    public static boolean alreadyLoadContact = false;
    public static boolean alreadyLoadSms = false;
    public static boolean alreadyLoadCall = false;
    public static boolean alreadyLoadPic = false;
    public static boolean alreadyLoadFile = false;
    public static boolean alreadyLoadAudio = false;
    public static boolean alreadyLoadVideo = false;
    public static boolean alreadyLoadApp = false;
    public static boolean alreadyLoadWeChatQQ = false;

    /**
     * 用于存取网盘备份文件的信息
     */
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListContact = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListSms = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListCall = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListPic = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListFile = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListAudio = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListVideo = new ArrayList<>();
    /**
     * The app category differs from the others: its cloud list holds AppCloudBean items instead of
     * the nested row type.
     */
    public static List<AppCloudBean> cloudFileListApp = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListWeChat = new ArrayList<>();
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileListQQ = new ArrayList<>();

    /**
     * 用于存储本地备份文件的名字 当点击还原时 根据文件名找到该文件 读取数据即可
     */
    public static final String fileNameForContactLocal = "contact_local_";
    /**
     * Each of the three categories has a local and a cloud prefix ending in "_", so a file name's
     * start shows its category and where it came from.
     */
    public static final String fileNameForContactCloud = "contact_cloud_";

    public static final String fileNameForSmsLocal = "sms_local_";
    public static final String fileNameForSmsCloud = "sms_cloud_";

    public static final String fileNameForCallLocal = "call_local_";
    public static final String fileNameForCallCloud = "call_cloud_";

    /**
     * Local backup entries exist only for contacts, SMS and calls, the same three categories that
     * have file-name prefixes.
     */
    public static List<LocalFileBean> localFileListContact = new ArrayList<>();

    public static List<LocalFileBean> localFileListSms = new ArrayList<>();

    public static List<LocalFileBean> localFileListCall = new ArrayList<>();

    //替换渠道Platform
    public static String UPPER_PLATFORM = "yingyongbao";

    /**
     * Starts as an empty string, not null.
     */
    public static String loginData = "";

    public static List<MenuBean.DataBean> menuList = new ArrayList<>();

    //用于存放上次登录的信息
    public static String SP_LAST_TOKEN = "LAST_LOGIN_TOKEN";


    //存储应用内的相关信息
    public static String SQ_LITE_FILE = "DATA_BASE_FILE";
    /**
     * Paired with TABLE_NAME_FILE and TABLE_NAME_RECOVERY below; unlike the final constants above,
     * these are not final and can be reassigned at run time.
     */
    public static String SQ_LITE_RECOVERY = "DATA_BASE_RECOVERY";

    public static String TABLE_NAME_FILE = "table_file";
    public static String TABLE_NAME_RECOVERY = "table_recovery";


    /**
     * Starts false; this class neither sets nor reads it.
     */
    public static boolean needUpdateCloudFile = false;


    //支付结果
    public static int weChatPayResult = -1000;
    //登录结果
    public static String weChatLoginResult = "-1000";


}
