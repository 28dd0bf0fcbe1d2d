/*
 * Describes one app flagged by a scan; as an ActiveAndroid model, only packageName, virusName and
 * subType are stored as columns, while the other fields exist only in memory or in serialized
 * form. createFromAppInfo builds an instance from a scanned app plus the caller's type and
 * subType.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "security_problem")
public class SecurityProblemInfo extends Model implements Serializable{
    @Column(name = "packageName", notNull = true)
    public String  packageName = "";
    @Column(name = "virusName")
    public String virusName = "";
    public int score; //风险评分
    public String apkPath = "";
    public String title = "";
    public String description = "";
    public String md5 = "";
    public int type;
    public com.scan.engine.model.LegitState legitState; //是否是正规软件厂商
    public boolean ignored; // 忽略状态
    public boolean hidden;
    public String category = ""; //应用分类
    public String[] summary;
    @Column(name = "subType")
    public int subType;

    /**
     * Copies package, path, cloud virus name, score, legit state, summary, category and md5 from
     * the scanned app; title, description, ignored and hidden keep their defaults.
     */
    public static SecurityProblemInfo createFromAppInfo(com.scan.engine.model.ScannedAppInfo appInfo,int type,int subType) {
        SecurityProblemInfo info = new SecurityProblemInfo();
        info.packageName = appInfo.getPackageName();
        info.apkPath = appInfo.getApkPath();
        info.virusName = appInfo.getVirusNameInCloud();
        info.score = appInfo.getScore();
        info.type = type;
        info.subType = subType;
        info.legitState = appInfo.getLegitState();
        info.summary = appInfo.getSummary();
        info.category = appInfo.getCategory();
        info.md5 = appInfo.getMd5();
        return info;
    }
}
