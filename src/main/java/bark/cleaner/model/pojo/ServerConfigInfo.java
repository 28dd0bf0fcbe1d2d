/*
 * ActiveAndroid record in table update_data with id column _id, holding a JSON string under a key
 * that defaults to primary_key.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "update_data")
public class ServerConfigInfo extends Model {
    @Column(name = "primaryKey",notNull = true)
    public String primaryKey = "primary_key";
    @Column(name = "dataJson",notNull = true)
    public String dataJson;
}
