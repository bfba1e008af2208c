/*
 * Response type with no behavior beyond the parent response.
 */
package unnamed;

public class ReportResponse extends PosResponse {
}
