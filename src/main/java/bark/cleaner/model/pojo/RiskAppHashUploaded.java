/*
 * ActiveAndroid record holding one non-null app hash string per row in table
 * riskapp_hashcode_uplaoded.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "riskapp_hashcode_uplaoded")
public class RiskAppHashUploaded extends Model {
    @Column(name = "appHashcode", notNull = true)
    public String appHashcode;
}
