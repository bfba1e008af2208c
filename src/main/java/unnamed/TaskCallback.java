/*
 * Receives a request task's start and its single result.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;

public interface TaskCallback {
    void onPreExecute();

    void onPostExecute(BaseEntity result);
}
