/*
 * ActiveAndroid record in table illegal_access, pairing a package name, which must not be null,
 * with a timestamp column.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 非法访问信息
 */
@Table(name = "illegal_access")
public class IllegalAccessInfo extends Model {
    @Column(name = "packageName", notNull = true)
    public String packageName; // 包名
    @Column(name = "timeStamp")
    public long timeStamp; // 时间戳
}
