/*
 * Passes each activity lifecycle event on to every registered ILifeCycle client, in the order they
 * were added. Registration is synchronized, but dispatch runs unlocked over the copy-on-write
 * list.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class LifeCycle {

    /**
     * Package-private, so only code in com.selrorio can create a dispatcher.
     */
    LifeCycle(){
    }

    /**
     * Duplicates are kept, so a client added twice is called twice per event, and RemoveClient
     * drops only its first occurrence.
     */
    private CopyOnWriteArrayList<ILifeCycle> m_Clients = new CopyOnWriteArrayList<ILifeCycle>();

    public synchronized void AddClient(ILifeCycle client){
        m_Clients.add(client);
    }
    public synchronized void RemoveClient(ILifeCycle client){
        m_Clients.remove(client);
    }

    
    /**
     * Each event goes to the clients registered when it starts: a client added during dispatch is
     * not called until the next event, and one removed during dispatch leaves the others in place.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A client that throws stops the loop, and clients after it miss this event.
        for (ILifeCycle client : m_Clients){
            client.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void onCreate(Bundle savedInstanceState){
        for (ILifeCycle client : m_Clients){
            client.onCreate(savedInstanceState);
        }
    }

    public void onDestroy(){
        for (ILifeCycle client : m_Clients){
            client.onDestroy();
        }
    }

    public void onPause(){
        for (ILifeCycle client : m_Clients){
            client.onPause();
        }
    }

    public void onRestart(){
        for (ILifeCycle client : m_Clients){
            client.onRestart();
        }
    }

    public void onResume(){
        for (ILifeCycle client : m_Clients){
            client.onResume();
        }
    }

    public void onStart(){
        for (ILifeCycle client : m_Clients){
            client.onStart();
        }
    }

    public void onStop(){
        for (ILifeCycle client : m_Clients){
            client.onStop();
        }
    }

}
