/*
 * Maps an F0H step notice to its step type.
 */
package unnamed;

import com.zallalin.telephone.protocol.pos.entity.PosCurrentOperationStepType;

/**
 * 操作步骤通知（类型 F0H）：结果码字节即当前步骤
 */
public class StepResponse extends PosResponse {
    public PosCurrentOperationStepType getStepType() {
        // The result code is read as hex: "0A" gives 10, and "FF" wraps to byte -1. A code that is
        // not hex throws NumberFormatException.
        return PosCurrentOperationStepType.fromValue((byte) Integer.parseInt(getResultCode(), 16));
    }
}
