/*
 * Settings access through a presenter that saves and reads typed values by string key, each getter
 * with a default. An enum names the signal source.
 */
package com.zenrorio.phoenix.providers;

import com.zenrorio.phoenix.StreamingMode;

public interface ISettingsProvider {
    ISettingsPresenter getSettingsPresenter();

    interface ISettingsPresenter {
        void saveString(String key, String value);


        String getString(String key, final String defaultValue);

        void saveBoolean(String key, final Boolean value);

        Boolean getBoolean(String key, final Boolean defaultValue);

        void saveInt(String key, final Integer value);

        public Integer getInt(String key, final Integer defaultValue);

        void removeString(String key);

        void saveLong(String key, long value);

        long getLong(String key, long defaultValue);

        void saveSignalSourceEnum(String key, StreamingMode value);

        StreamingMode getSignalSourceEnum(String key, final StreamingMode defaultValue);

    }

    enum SignalSource {
        SOURCE_INTERNET, // from MDS
        SOURCE_GSOP; // from stb

        // Обёртка, так как valueOf() бросает исключение, если не существует такого значения enum
        public static SignalSource toSignalSource(String myEnumString) {
            SignalSource enumValue = null;

            try {
                if (!myEnumString.equals("")) {
                    enumValue = SignalSource.valueOf(myEnumString);
                }
            } catch (Exception e) {
                // Предполагается эта ошибка
            }
            return enumValue;
        }
    }
}
