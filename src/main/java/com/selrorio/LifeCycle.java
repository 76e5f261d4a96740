package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

/**
 * Passes activity lifecycle events on to registered clients in the order they were added.
 */
public class LifeCycle {

    LifeCycle(){
    }

    private Vector<ILifeCycle> m_Clients = new Vector<ILifeCycle>();

    /**
     * Duplicates are not filtered, so a client added twice gets every event twice.
     */
    public synchronized void AddClient(ILifeCycle client){
        m_Clients.add(client);
    }
    public synchronized void RemoveClient(ILifeCycle client){
        m_Clients.remove(client);
    }

    
    /**
     * The size is read once before the loop. A client removed during dispatch can make get(i) go
     * out of range, and a client added during dispatch is not called until the next event. The
     * loops are not synchronized, unlike add and remove.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void onCreate(Bundle savedInstanceState){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onCreate(savedInstanceState);
        }
    }

    public void onDestroy(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onDestroy();
        }
    }

    public void onPause(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onPause();
        }
    }

    public void onRestart(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onRestart();
        }
    }

    public void onResume(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onResume();
        }
    }

    public void onStart(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onStart();
        }
    }

    public void onStop(){
        int size = m_Clients.size();
        for (int i = 0; i < size; i++){
            m_Clients.get(i).onStop();
        }
    }

}
