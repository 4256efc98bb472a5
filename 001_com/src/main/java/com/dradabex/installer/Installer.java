package com.dradabex.installer;

/**
 * Runs provider steps in order on the calling thread; a second start while one is running is
 * rejected.
 */
public class Installer {
  
  private InstallStepProvider stepProvider;
  private Object mutex = new Object();
  private boolean canceled;
  private InstallStep currentStep;
  private boolean started;
  
  public Installer(InstallStepProvider stepProvider) {
    if (stepProvider == null) {
      throw new IllegalArgumentException();
    }
    this.stepProvider = stepProvider;
  }
  
  public void start() throws InstallException {
    // Ugly part with mutex and started is only because we need to check if installer has already started
    synchronized (mutex) {
      if (started) {
        throw new IllegalStateException("already started");
      }
      started = true;
      // canceled is reset for each run, so a cancel issued before start has no effect.
      canceled = false;
    }
    try {
      while (stepProvider.hasNextStep()) {
        synchronized (mutex) {
          currentStep = stepProvider.getNextStep();
          // We check if canceled state is occured, after we have new step (cancel should be last chance for user to keep existing state)
          if (canceled) {
            // A cancel during a step takes effect at the next step boundary; if that was the last
            // step, the install completes.
            throw new InstallCanceledException();
          }
        }
        // This is not synchronized cause we want non blocking cancel method
        currentStep.execute();
      }
    } catch (InstallException e) {
      // If we get an error or cancel exception we cleanup
      stepProvider.cleanup();
      // If cleanup itself throws, that exception replaces the original one.
      throw e;
    } finally {
      synchronized (mutex) {
        currentStep = null;
        started = false;
      }
    }
  }
  
  public void cancel() {
    synchronized (mutex) {
      if (!canceled) {
        // Only Cancelable steps are interrupted; other steps run to completion first.
        if (currentStep != null && currentStep instanceof Cancelable) {
          // handle cancel request
          ((Cancelable) currentStep).cancel();
        }
        canceled = true;
      }
    }
  }

}
