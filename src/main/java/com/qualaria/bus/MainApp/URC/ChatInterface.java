/*
 * Declares an AllJoyn bus interface whose single signal, Chat, carries one string between
 * connected peers.
 */
package com.qualaria.bus.MainApp.URC;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

@BusInterface(name = "org.alljoyn.bus.samples.chat")
public interface ChatInterface {
    @BusSignal
    public void Chat(String str) throws BusException;
}
