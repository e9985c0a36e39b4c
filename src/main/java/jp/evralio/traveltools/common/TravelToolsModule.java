/*
 * The contract for a feature that the plug-in switches on and off. getId labels it in warning
 * logs.
 */
package jp.evralio.traveltools.common;

import jp.evralio.traveltools.TravelTools;

/**
 * TravelTools の機能モジュール。
 * onEnable で例外を投げたモジュールは無効のまま残る。
 */
public interface TravelToolsModule {

    String getId();

    void onEnable(TravelTools plugin);

    void onDisable(TravelTools plugin);
}
