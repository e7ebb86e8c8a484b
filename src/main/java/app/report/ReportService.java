/*
 * Interface with no methods; callers cast to ReportServiceImpl to reach any operation.
 */
package app.report;

public interface ReportService {

}
