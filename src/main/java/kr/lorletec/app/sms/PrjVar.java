package kr.lorletec.app.sms;

/**
 * Values shared by the whole app.
 */
public class PrjVar {
    // 앱 실행중 여부: MainActivity가 살아있는 동안 true
    public static boolean bAppRunning = false;
}
