/*
 * ActiveAndroid record in table app_locker holding one non-null package name per row.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "app_locker")
public class LockerApp extends Model{
    @Column(name = "packageName", notNull = true)
    public String packageName;
}
