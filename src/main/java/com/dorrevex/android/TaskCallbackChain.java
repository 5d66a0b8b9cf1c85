package com.dorrevex.android;

import android.os.AsyncTask;

/**
 * Base for progress and result callbacks; the single-task overloads do nothing until a subclass
 * overrides them.
 */
public class TaskCallbackChain
{
   public void notifyProgress( AsyncTask task, Object indeterminate, Object determinate )
   {
      // tasks that want to receive this should override this method
   }

   public void notifyResult( AsyncTask task, Object result, Object errInfo )
   {
      // tasks that want to receive this should override this method
   }

   /**
    * Calls this object's handler first and then the delegate's, so the delegate sees the event
    * after local handling; a null delegate ends the chain here.
    */
   public void notifyProgress( TaskCallbackChain delegate,
                               AsyncTask task, Object indeterminate, Object determinate )
   {
      notifyProgress( task, indeterminate, determinate );

      if ( delegate != null )
      {
         delegate.notifyProgress( task, indeterminate, determinate );
      }
   }

   public void notifyResult( TaskCallbackChain delegate,
                             AsyncTask task, Object result, Object errInfo )
   {
      notifyResult( task, result, errInfo );

      if ( delegate != null )
      {
         delegate.notifyResult( task, result, errInfo );
      }
   }
}
