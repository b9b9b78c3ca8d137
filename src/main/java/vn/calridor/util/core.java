/*
 * Holds the process-wide service objects as static fields and fills them through one of two init
 * overloads. The keyed overload loads each implementation by class name from a CipherDexFile built
 * with the key, while the other constructs the same classes directly. Both overloads then create
 * the achievement and high-score user objects.
 */
package vn.calridor.util;

import android.content.Context;

import com.rey.loader.CipherDexFile;

import vn.calridor.game.electro.payment.EsPaymentManager;
import vn.calridor.game.electro.payment.IEsPaymentManager;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.payment.IPaymentManager;
import vn.calridor.util.payment.PaymentManager;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.ui.ICalridorLoadParam;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.yocity.payment.IYoPaymentManager;

public class core {

    /**
     * Static holders for the per-user achievement and high-score objects; they stay null until an
     * init call reaches its last two lines.
     */
    public static final class user {
        public static IQplayAchievementUserInfo achievement;
        public static IQplayHighScoreUserInfo highscore;
    }

    public static ICalridorLoadParam param = null;
    public static IPaymentManager payment = null;
    public static IYoPaymentManager yopayment = null;
    public static IEsPaymentManager espayment = null;

    /**
     * Exceptions from the first three loads propagate, so a failure there leaves the user fields
     * unset. Each class is built through a constructor that takes a single Context.
     */
    public static final void init(Context context, String key) throws Exception {
        CipherDexFile cipher = new CipherDexFile(context, key);
        param = (ICalridorLoadParam) cipher.newInstance("vn.calridor.util.ui.CalridorLoadParam", new Class<?>[] { Context.class }, new Object[] { context });
        payment = (IPaymentManager) cipher.newInstance("vn.calridor.util.payment.PaymentManager", new Class<?>[] { Context.class }, new Object[] { context });
        yopayment = (IYoPaymentManager) cipher.newInstance("vn.calridor.util.yocity.payment.YoPaymentManager", new Class<?>[] { Context.class }, new Object[] { context });

        // The electro payment manager is optional: any Exception or VerifyError is swallowed, and
        // espayment keeps its previous value, which is null on a first call.
        try {
        	espayment = (IEsPaymentManager) cipher.newInstance("vn.calridor.game.electro.payment.EsPaymentManager", new Class<?>[] { Context.class }, new Object[] { context });
        } catch (Exception e) {
        	
        } catch (VerifyError e) {
        	
        }
        
        user.achievement = new QplayAchievementUserInfo(context);
        user.highscore = new QplayHighScoreUserInfo();
    }

    /**
     * This overload never sets yopayment, so if only this overload runs, yopayment stays null.
     */
    public static final void init(Context context) {
        param = new CalridorLoadParam(context);
        payment = new PaymentManager(context);
        try {
        	espayment = new EsPaymentManager(context);
        } catch (Exception e) {
        	
        } catch (VerifyError e) {
        	
        }
        
        user.achievement = new QplayAchievementUserInfo(context);
        user.highscore = new QplayHighScoreUserInfo();
    }
}
