package com.zenrorio.smotritv.discovery;

import com.zenrorio.smotritv.mdns.ServiceInfo;

/**
 * Discovery callbacks. Found runs on the mDNS listener thread rather than the main thread.
 */
public interface IServiceDiscoveringObserver {
    /// <summary>
    /// Вызывается из потока mDNS листенера при обнаружении сервиса
    /// </summary>
    /// <param name="si">Информация о сервисе (см. ServiceInfo)</param>
    void Found(ServiceInfo si);

    /// <summary>
    /// Вызывается при исчезновении сервиса
    /// </summary>
    /// <param name="siName">Имя сервиса</param>
    void Lost(String siName);
}
