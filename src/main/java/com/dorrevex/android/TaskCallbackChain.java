package com.dorrevex.android;

import android.os.AsyncTask;

/**
 * Base for error and result callbacks; the single-task overloads do nothing until a subclass
 * overrides them.
 */
public class TaskCallbackChain
{
   public void notifyError( AsyncTask task, Object tag, Object error )
   {
      // tasks that want to receive this should override this method
   }

   public void notifyResult( AsyncTask task, Object tag, Object result )
   {
      // tasks that want to receive this should override this method
   }

   /**
    * Calls this object's handler first and then the delegate's, so the delegate sees the event
    * after local handling; a null delegate ends the chain here.
    */
   public void notifyError( TaskCallbackChain delegate,
                            AsyncTask task, Object tag, Object error )
   {
      notifyError( task, tag, error );

      if ( delegate != null )
      {
         delegate.notifyError( task, tag, error );
      }
   }

   public void notifyResult( TaskCallbackChain delegate,
                             AsyncTask task, Object tag, Object result )
   {
      notifyResult( task, tag, result );

      if ( delegate != null )
      {
         delegate.notifyResult( task, tag, result );
      }
   }
}
