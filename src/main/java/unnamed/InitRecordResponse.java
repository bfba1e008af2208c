/*
 * Reply to the init-record command. It adds nothing beyond PosResponse's result code and TLV
 * fields.
 */
package unnamed;

public class InitRecordResponse extends PosResponse {
}
