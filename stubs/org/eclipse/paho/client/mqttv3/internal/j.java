// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: MemoryPersistence (one-letter name internal.j).
package org.eclipse.paho.client.mqttv3.internal;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class j extends MemoryPersistence {
}
