/*
 * Holds app-wide values as public static fields: menu ids, bill category codes, transfer mode
 * names, theme keys and a few values set at run time. sessionId and accountList are filled while
 * the app runs and read by screens such as the card block screen, which sends sessionId with each
 * request and builds its account picker from accountList. None of the fields is final, so any
 * class can reassign them, and none can serve as a switch case label.
 */
package com.renvaren.imps.config;

import com.renvaren.imps.model.Account;

import java.util.List;

public class Constants {


    /**
     * codeA to codeI take 34 to 42, the same values as menuChequeBookRequest to menuBranchLocator,
     * so an int on its own cannot tell these groups apart.
     */
    public static int codeA=34;
    public static int codeB=35;
    public static int codeC=36;
    public static int codeD=37;
    public static int codeE=38;
    public static int codeF=39;
    public static int codeG=40;
    public static int codeH=41;
    public static int codeI=42;
    /**
     * Each of these ten is its catCode counterpart plus 50. For example, menuGas is 55 and
     * catCodeGas is 5.
     */
    public static int menuBroadband=51;
    public static int menuDatacard=52;
    public static int menuDth=53;
    public static int menuElectricity=54;
    public static int menuGas=55;
    public static int menuInsurance=56;
    public static int menuLandline=57;
    public static int menuPostpaid=58;
    public static int menuPrepaid=59;
    public static int menuWater=60;
    /**
     * codeT to codeZ (1 to 7) and codeAa (8) repeat the values of menuAccounts to menuRecharge.
     */
    public static int codeT=1;
    public static int codeU=2;
    public static int codeV=3;
    public static int codeW=4;
    public static int codeX=5;
    public static int codeY=6;
    public static int codeZ=7;
    /**
     * The menu mask, as 32 hex digits, that login saves when the bank sends a blank appMenu.
     */
    public static String defaultAppMenuHex="FC3C0803C0E0380FFBFF800000000000";
    public static int codeAa=8;
    public static int codeAb=9;
    public static int codeAc=10;
    /**
     * codeAd to codeAh repeat 101 to 105, the values of menuChangeLanguage to menuNotifications.
     */
    public static int codeAd=101;
    public static int codeAe=102;
    public static int codeAf=103;
    public static int codeAg=104;
    public static int codeAh=105;
    public static int codeAi=106;
    public static String p2pMode="P2P";
    public static String p2aMode="P2A";
    public static String neftMode="NEFT";
    public static String rtgsMode="RTGS";
    /**
     * Stays empty until set at run time, and the card block screen sends whatever it holds at the
     * moment of each request.
     */
    public static String sessionId="";
    /**
     * Stays null until set at run time, and while it is null the card block screen opens no
     * account picker.
     */
    public static List<Account> accountList;
    public static String androidPlatform="ANDROID";
    public static String lastLoggedIn;
    public static String bankCode ="YCI";
    public static String themeDefaultKey="themeDefault";

    public static String themeGreenKey="themeGreen";
    public static String themePurpleKey="themePurple";
    public static String themeRedKey="themeRed";
    public static String themeBlueKey="themeBlue";

    public static int otpLength = 6;
    /**
     * altCodeF to altCodeM repeat the values 1 to 8, and altCodeU to altCodeW repeat 21 to 23 of
     * menuAddPayee to menuDeletePayee.
     */
    public static int altCodeF = 1;
    public static int altCodeG = 2;
    public static int altCodeH = 3;
    public static int altCodeI = 4;
    public static int altCodeJ = 5;
    public static int altCodeK = 6;
    public static int altCodeL = 7;
    public static int altCodeM = 8;
    public static int menuTransferP2a = 11;
    public static int menuTransferP2p = 12;
    public static int menuGenerateMmid = 13;
    public static int menuFetchMmid = 14;
    public static int menuCancelMmid = 15;
    public static int menuNeftRtgs = 16;
    public static int altCodeT = 17;
    public static int altCodeU = 21;
    public static int altCodeV = 22;
    public static int altCodeW = 23;
    public static int altCodeX = 31;
    public static int altCodeY = 32;
    public static int altCodeZ = 33;

    // Menu ids: each tile carries one and MenuAdapter opens the screen it names; 0 is no tile.
    public static int menuAccounts = 1;
    public static int menuFundTransfer = 2;
    public static int menuManagePayee = 3;
    public static int menuDeposit = 4;
    public static int menuLoanAccounts = 5;
    public static int menuServices = 6;
    public static int menuCardServices = 7;
    public static int menuRecharge = 8;
    public static int menuAddPayee = 21;
    public static int menuModifyPayee = 22;
    public static int menuDeletePayee = 23;
    public static int menuChequeBookRequest = 34;
    public static int menuChequeStatus = 35;
    public static int menuStopCheque = 36;
    public static int menuAccountStatement = 37;
    public static int menuUpdateContact = 38;
    public static int menuInternetBankingPassword = 39;
    public static int menuAtmBranchLocator = 40;
    public static int menuAtmLocator = 41;
    public static int menuBranchLocator = 42;
    public static int menuChangeLanguage = 101;
    public static int menuChangeTheme = 102;
    public static int menuChangeMpin = 103;
    public static int menuChangeTpin = 104;
    public static int menuNotifications = 105;

    // Bill categories, sent as CATCODE when the billers of one are asked for.
    public static int catCodeBroadband = 1;
    public static int catCodeDatacard = 2;
    public static int catCodeDth = 3;
    public static int catCodeElectricity = 4;
    public static int catCodeGas = 5;
    public static int catCodeInsurance = 6;
    public static int catCodeLandline = 7;
    public static int catCodePostpaid = 8;
    public static int catCodePrepaid = 9;
    public static int catCodeWater = 10;
}
