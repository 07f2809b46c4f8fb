/*
 * Fetches a gantry's rate records and merges them before anything reaches the caller. The
 * constructor installs its own listener. Its onSuccess folds the records with
 * ERPDetailServiceOutput.merge into one output and passes that to the service's own onSuccess;
 * failure, abort and progress are forwarded unchanged.
 */
package evvero.mobile.modules.locationdetail.erp.service;

import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * Fetches a gantry's rates. The rate records are merged before onSuccess, which receives a single
 * ERPDetailServiceOutput (none when the gantry has no rates).
 */
public class ERPDetailService extends SDHttpService<ERPDetailServiceOutput> {

    public ERPDetailService(ERPDetailServiceInput input) {
        super(input, ERPDetailServiceOutput.class);
        setListener(new HttpServiceListener<SDHttpServiceOutput<ERPDetailServiceOutput>>() {
            @Override
            public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<ERPDetailServiceOutput>> completion) {
                // Completion listeners given to this inner listener are set on the service itself.
                ERPDetailService.this.setCompletionListener(completion);
            }

            @Override
            public void onSuccess(SDHttpServiceOutput<ERPDetailServiceOutput> rows) {
                SDHttpServiceOutput<ERPDetailServiceOutput> output = new SDHttpServiceOutput<>();
                // Records without a "vehicle" value are skipped by merge, so they add nothing
                // here.
                ERPDetailServiceOutput merged = ERPDetailServiceOutput.merge(rows.childs);
                // When no record names a vehicle, the output has no child, and callers see an
                // empty list rather than an empty rate table.
                if (merged.arrayOfVehicleInfo.size() > 0) output.childs.add(merged);
                ERPDetailService.this.onSuccess(output);
            }

            @Override
            public void onFailed(Exception error) {
                ERPDetailService.this.onFailed(error);
            }

            @Override
            public void onAborted(Exception error) {
                ERPDetailService.this.onAborted(error);
            }

            @Override
            public void onProgress(int percentage) {
                ERPDetailService.this.onProgress(percentage);
            }
        });
    }
}
