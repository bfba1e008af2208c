package unnamed;

import junit.framework.AssertionFailedError;
import junit.framework.Test;

/**
 * A <code>Listener</code> for test progress
 *
 */
public interface TestListener  {
    /**
     * An error occurred.
     * @param test 测试用例
     * @param t 异常信息
     */
    public void addError(Test test, Throwable t);

   /**
     * 一个故障已经被记录
     * @param test 测试用例
     * @param t 错误
     */
    public void addFailure(Test test, AssertionFailedError t);

    /**
     * 一个测试以结束
     * @param test 测试用例
     */
    public void endTest(Test test);

    /**
     * 一个测试开始
     * @param test 测试用例
     */
    public void startTest(Test test);
}
