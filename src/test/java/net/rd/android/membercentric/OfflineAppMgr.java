package net.rd.android.membercentric;

/**
 * The app without the catalog request its start schedules, for tests that own the tenant catalog:
 * where the stub server answers, that request would replace their catalog while they run.
 */
public class OfflineAppMgr extends TestAppMgr {

    @Override
    public void fetchTenantCatalog() {
    }
}
